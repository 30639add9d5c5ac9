// Stand-in for the host class net.minecraft.world.item.Items: the item types VoxelUI names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    public static final Item BLAZE_ROD = register("blaze_rod", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item ECHO_SHARD = register("echo_shard", 64);
    public static final Item ELYTRA = register("elytra", 1);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item ENDER_CHEST = register("ender_chest", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item NETHER_WART = register("nether_wart", 64);
    public static final Item OBSIDIAN = register("obsidian", 64);
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", 64);
    public static final Item QUARTZ = register("quartz", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item SLIME_BALL = register("slime_ball", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);

    private Items() {
    }

    private static Item register(String path, int maxStackSize) {
        return new Item(ResourceLocation.withDefaultNamespace(path), maxStackSize);
    }
}
