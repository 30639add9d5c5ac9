/*
 * Checks end to end that the showcase restock action changes the shop data the provider reports.
 * The test registers the demo, resets its shared static state, looks up the restock action and the
 * shop provider, and builds a mock player. It takes a provider snapshot, runs restock with an
 * amount of 3, and takes a second snapshot. It then requires a successful result, a higher stock,
 * a higher version and a last event that starts with the restock text.
 */
package com.weldazo.voxelui.showcase;

import com.weldazo.voxelui.gametest.support.GameTestPlayerSupport;
import com.weldazo.voxelui.networkaction.NetworkAction;
import com.weldazo.voxelui.networkaction.NetworkActionContext;
import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.networkaction.NetworkActionResult;
import com.weldazo.voxelui.serverdata.ServerDataProvider;
import com.weldazo.voxelui.serverdata.ServerDataProviderRegistry;
import com.weldazo.voxelui.serverdata.ServerDataRequestContext;

import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("voxelui")
@PrefixGameTestTemplate(false)
public final class NetworkActionGameTests {

    private NetworkActionGameTests() {
    }

    @GameTest(template = "server_data_provider_bootstrap", batch = "networkaction", timeoutTicks = 40)
    public static void showcaseRestockActionShouldUpdateProviderSnapshot(GameTestHelper helper) {
        ShowcaseServerSyncDemo.bootstrap();
        // bootstrap registers only on its first call, so the shop state can carry over from
        // earlier actions. Resetting restores stock 8 and version 1, so the test always starts
        // from a known baseline.
        ShowcaseServerSyncDemo.resetForTests();

        NetworkAction action = NetworkActionRegistry.find(ShowcaseServerSyncDemo.RESTOCK_ACTION_ID).orElse(null);
        ServerDataProvider provider = ServerDataProviderRegistry.find(ShowcaseServerSyncDemo.PROVIDER_ID).orElse(null);
        // A missing registration stops the test here, before any cast or call could hit a null.
        if (action == null || provider == null) {
            helper.fail("Les registres showcase doivent exposer action et provider.");
            return;
        }

        ServerPlayer player = GameTestPlayerSupport.createMockPlayer(helper, "network-action-player").player();
        // Each call to provide builds a new map, so before keeps the values from before the action
        // and is not changed by it.
        Map<String, ?> before = provider.provide(new ServerDataRequestContext(ShowcaseServerSyncDemo.PROVIDER_ID, player));
        NetworkActionResult result = action.execute(new NetworkActionContext(
            ShowcaseServerSyncDemo.RESTOCK_ACTION_ID,
            player,
            Map.of("amount", 3)
        ));
        Map<String, ?> after = provider.provide(new ServerDataRequestContext(ShowcaseServerSyncDemo.PROVIDER_ID, player));

        // Values are read as Number and converted with intValue, so any boxed numeric type is
        // accepted. A missing key would throw here rather than report a failure.
        int beforeStock = ((Number) before.get("shop.stock")).intValue();
        int afterStock = ((Number) after.get("shop.stock")).intValue();
        int beforeVersion = ((Number) before.get("shop.version")).intValue();
        int afterVersion = ((Number) after.get("shop.version")).intValue();

        if (result == null || !result.success()) {
            helper.fail("L'action RESTOCK doit reussir.");
            return;
        }
        // From the reset baseline, stock 8 plus 3 gives 11, which passes. At stock 12 the cap
        // would add 0, and this check would fail.
        if (afterStock <= beforeStock) {
            helper.fail("Le stock devrait augmenter apres RESTOCK. Avant=" + beforeStock + ", apres=" + afterStock);
            return;
        }
        if (afterVersion <= beforeVersion) {
            helper.fail("La version devrait augmenter apres RESTOCK.");
            return;
        }
        // String.valueOf turns a missing or null event into the text "null", so the prefix check
        // fails cleanly instead of throwing.
        if (!String.valueOf(after.get("shop.lastEvent")).startsWith("Restock serveur")) {
            helper.fail("The last event should reflect the restock, obtained='" + after.get("shop.lastEvent") + "'.");
            return;
        }

        helper.succeed();
    }
}
