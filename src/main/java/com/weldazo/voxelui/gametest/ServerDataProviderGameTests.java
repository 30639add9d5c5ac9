/*
 * Runs a game test that looks up the showcase server data provider, asks it for bindings on behalf
 * of a mock server player and checks the shop keys it returns. The two private helpers each read
 * one key from the returned map and report a failure through the helper when the value is missing
 * or has the wrong form.
 */
package com.weldazo.voxelui.gametest;

import com.weldazo.voxelui.gametest.support.GameTestPlayerSupport;
import com.weldazo.voxelui.serverdata.ServerDataProvider;
import com.weldazo.voxelui.serverdata.ServerDataProviderRegistry;
import com.weldazo.voxelui.serverdata.ServerDataRequestContext;
import com.weldazo.voxelui.showcase.ShowcaseServerSyncDemo;

import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are grouped under the voxelui namespace, and with the template prefix turned off the
 * template is looked up by its bare name rather than by a name prefixed with the class name.
 */
@GameTestHolder("voxelui")
@PrefixGameTestTemplate(false)
public final class ServerDataProviderGameTests {

    private ServerDataProviderGameTests() {}

    @GameTest(template = "server_data_provider_bootstrap", batch = "serverdata", timeoutTicks = 40)
    public static void showcaseProviderShouldReturnBindingsForServerPlayer(GameTestHelper helper) {
        // Called before the lookup so the provider is read after the demo's reset rather than in
        // whatever state another test left it.
        ShowcaseServerSyncDemo.resetForTests();
        ServerDataProvider provider = ServerDataProviderRegistry.find(ShowcaseServerSyncDemo.PROVIDER_ID).orElse(null);
        if (provider == null) {
            helper.fail("Le ServerDataProvider du showcase n'est pas enregistre.");
            return;
        }

        ServerPlayer player = GameTestPlayerSupport.createMockPlayer(helper, "test-mock-player").player();
        Map<String, ?> bindings = provider.provide(new ServerDataRequestContext(ShowcaseServerSyncDemo.PROVIDER_ID, player));

        if (bindings == null || bindings.isEmpty()) {
            helper.fail("Le provider showcase doit renvoyer des bindings non vides.");
            return;
        }

        assertStringBinding(helper, bindings, "shop.title", "Shop StateSync");
        assertPositiveIntBinding(helper, bindings, "shop.stock");
        assertPositiveIntBinding(helper, bindings, "shop.maxStock");
        assertPositiveIntBinding(helper, bindings, "shop.price");
        assertPositiveIntBinding(helper, bindings, "shop.version");

        helper.succeed();
    }

    /**
     * Comparing from the expected side means a missing key (null) is reported as a mismatch
     * instead of throwing.
     */
    private static void assertStringBinding(GameTestHelper helper, Map<String, ?> bindings, String key, String expected) {
        Object actual = bindings.get(key);
        if (!expected.equals(actual)) {
            helper.fail("Binding '" + key + "' attendu='" + expected + "' mais obtenu='" + actual + "'.");
        }
    }

    private static void assertPositiveIntBinding(GameTestHelper helper, Map<String, ?> bindings, String key) {
        Object actual = bindings.get(key);
        // Any Number type passes the type check, and intValue truncates, so 2.9 passes as 2 while
        // 0.7 becomes 0 and fails.
        if (!(actual instanceof Number number) || number.intValue() <= 0) {
            helper.fail("Binding '" + key + "' doit etre un entier strictement positif, obtenu='" + actual + "'.");
        }
    }
}
