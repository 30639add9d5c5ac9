// Stand-in for the host class net.minecraft.world.item.Items: the item types VoxelUI names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item ELYTRA = register("elytra");
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple");
    public static final Item ENDER_CHEST = register("ender_chest");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item NETHER_WART = register("nether_wart");
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals");
    public static final Item QUARTZ = register("quartz");
    public static final Item REDSTONE = register("redstone");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");

    private Items() {
    }

    /**
     * Builds a bare item with only an id; unlike the host, nothing enters a registry, items carry
     * no properties, and only the items listed here exist.
     */
    private static Item register(String path) {
        return new Item(ResourceLocation.withDefaultNamespace(path));
    }
}
