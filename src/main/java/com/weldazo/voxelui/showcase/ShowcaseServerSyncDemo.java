/*
 * Keeps one in-memory shop (stock, price, counters, version, last event) in static fields and
 * exposes it to the server data and network action registries. bootstrap registers a provider that
 * returns a snapshot of the shop, plus buy, restock and market tick actions. Each action changes
 * the state under the class lock, bumps version and broadcasts a fresh snapshot through StateSync.
 * resetForTests restores the starting values but leaves the registrations in place.
 */
package com.weldazo.voxelui.showcase;

import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.networkaction.NetworkActionResult;
import com.weldazo.voxelui.serverdata.ServerDataProviderRegistry;
import com.weldazo.voxelui.serverdata.StateSync;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;

public final class ShowcaseServerSyncDemo {

    public static final ResourceLocation PROVIDER_ID = ResourceLocation.fromNamespaceAndPath("voxelui", "showcase_shop");
    public static final ResourceLocation BUY_ACTION_ID = ResourceLocation.fromNamespaceAndPath("voxelui", "showcase_buy");
    public static final ResourceLocation RESTOCK_ACTION_ID = ResourceLocation.fromNamespaceAndPath("voxelui", "showcase_restock");
    public static final ResourceLocation MARKET_TICK_ACTION_ID = ResourceLocation.fromNamespaceAndPath("voxelui", "showcase_market_tick");

    /**
     * compareAndSet lets only the first bootstrap call register. Later or concurrent calls return
     * at once, so no id is registered twice.
     */
    private static final AtomicBoolean BOOTSTRAPPED = new AtomicBoolean();

    private static final int MAX_STOCK = 12;
    private static final int MIN_PRICE = 8;
    private static final int MAX_PRICE = 28;

    /**
     * All mutable shop fields are guarded by the class monitor. The synchronized static methods
     * and the synchronized(ShowcaseServerSyncDemo.class) blocks take that same lock.
     */
    private static int stock = 8;
    private static int price = 17;
    private static int buyCount = 0;
    private static int restockCount = 0;
    private static int marketTickCount = 0;
    private static int version = 1;
    private static String lastEvent = "Provider initialise";

    private ShowcaseServerSyncDemo() {
    }

    public static void bootstrap() {
        if (!BOOTSTRAPPED.compareAndSet(false, true)) {
            return;
        }

        // The provider ignores its context, so every player gets the same shop snapshot.
        ServerDataProviderRegistry.register(PROVIDER_ID, context -> snapshotBindings());

        NetworkActionRegistry.register(BUY_ACTION_ID, context -> {
            int amount = clampPositiveInt(context.data().get("amount"), 1);
            synchronized (ShowcaseServerSyncDemo.class) {
                // A refused buy still bumps version and broadcasts, so open screens show the
                // refusal event.
                if (stock <= 0) {
                    lastEvent = "Achat refuse : stock vide";
                    version++;
                    pushToAll();
                    return NetworkActionResult.error("Stock vide cote serveur.");
                }
                // A buy never takes more than is in stock. For example, amount 5 with stock 2 buys
                // 2 and leaves stock 0.
                int purchased = Math.min(amount, stock);
                stock -= purchased;
                buyCount += purchased;
                version++;
                lastEvent = "Achat serveur : -" + purchased + " (stock " + stock + "/" + MAX_STOCK + ")";
                pushToAll();
                return NetworkActionResult.success("Achat confirme cote serveur (" + purchased + ")");
            }
        });

        NetworkActionRegistry.register(RESTOCK_ACTION_ID, context -> {
            int amount = clampPositiveInt(context.data().get("amount"), 3);
            synchronized (ShowcaseServerSyncDemo.class) {
                int previousStock = stock;
                // Restock caps at MAX_STOCK, so added can be smaller than amount. For example,
                // stock 11 plus 3 gives 12 and added is 1. The count and the version rise even
                // when added is 0. The sum is taken as long so a huge amount cannot wrap.
                stock = (int) Math.min(MAX_STOCK, (long) stock + amount);
                int added = stock - previousStock;
                restockCount++;
                version++;
                lastEvent = "Restock serveur : +" + added + " (stock " + stock + "/" + MAX_STOCK + ")";
                pushToAll();
                return NetworkActionResult.success("Restock diffuse a tous les ecrans ouverts.");
            }
        });

        NetworkActionRegistry.register(MARKET_TICK_ACTION_ID, context -> {
            synchronized (ShowcaseServerSyncDemo.class) {
                marketTickCount++;
                // Odd ticks lower the price by 3 and even ticks raise it by 2. For example, 17
                // becomes 14 after tick 1 and 16 after tick 2, a net drop of 1 every two ticks,
                // kept within 8 to 28.
                price += marketTickCount % 2 == 0 ? 2 : -3;
                if (price < MIN_PRICE) {
                    price = MIN_PRICE;
                } else if (price > MAX_PRICE) {
                    price = MAX_PRICE;
                }
                // Stock falls by one only on odd ticks and never goes below 0.
                if (marketTickCount % 2 == 1 && stock > 0) {
                    stock--;
                }
                version++;
                lastEvent = "Tick marche : prix=" + price + ", stock=" + stock;
                pushToAll();
                return NetworkActionResult.success("Mise a jour serveur poussee sans reouvrir l'ecran.");
            }
        });
    }

    /**
     * Shares the class lock with the actions, so a reset cannot interleave with a running action.
     * BOOTSTRAPPED is left set.
     */
    public static synchronized void resetForTests() {
        stock = 8;
        price = 17;
        buyCount = 0;
        restockCount = 0;
        marketTickCount = 0;
        version = 1;
        lastEvent = "Provider initialise";
    }

    /**
     * A new LinkedHashMap is built on each call, so callers get an independent snapshot in a fixed
     * key order. The lock is reentrant, so calls from inside the action blocks do not deadlock.
     */
    private static synchronized Map<String, Object> snapshotBindings() {
        Map<String, Object> bindings = new LinkedHashMap<>();
        bindings.put("shop.title", "Shop StateSync");
        bindings.put("shop.subtitle", "Provider initial + push live depuis le serveur");
        bindings.put("shop.stock", stock);
        bindings.put("shop.maxStock", MAX_STOCK);
        bindings.put("shop.price", price);
        bindings.put("shop.buyCount", buyCount);
        bindings.put("shop.restockCount", restockCount);
        bindings.put("shop.marketTickCount", marketTickCount);
        bindings.put("shop.version", version);
        bindings.put("shop.status", stock > 0 ? "En stock" : "Rupture");
        bindings.put("shop.lastEvent", lastEvent);
        return bindings;
    }

    /**
     * Called only while the class lock is held, so the broadcast snapshot matches the change just
     * made.
     */
    private static void pushToAll() {
        StateSync.broadcast(PROVIDER_ID, snapshotBindings());
    }

    /**
     * Any number or numeric text is raised to at least 1, so 0 or -4 gives 1 and " 5 " gives 5.
     * Null, other types and unparsable text return fallback. intValue truncates fractions, so 2.7
     * gives 2.
     */
    private static int clampPositiveInt(Object rawValue, int fallback) {
        if (rawValue instanceof Number number) {
            return Math.max(1, number.intValue());
        }
        if (rawValue instanceof String text) {
            try {
                return Math.max(1, Integer.parseInt(text.trim()));
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }
}
