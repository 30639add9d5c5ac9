// Stand-in for the host class net.minecraft.nbt.CompoundTag: named tags, with the host's typed
// getters (a missing or mistyped entry reads as the type's default) and a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keys keep their insertion order, so writes follow put order; the host's compound uses a
     * HashMap and gives no such order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new ValueTag(TAG_DOUBLE, value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public String getString(String key) {
        return value(key, TAG_STRING) instanceof String text ? text : "";
    }

    /**
     * Only an int tag is read here, so another number tag gives 0; the host's numeric getters
     * convert any number tag.
     */
    public int getInt(String key) {
        return value(key, TAG_INT) instanceof Integer number ? number : 0;
    }

    public long getLong(String key) {
        return value(key, TAG_LONG) instanceof Long number ? number : 0L;
    }

    public double getDouble(String key) {
        return value(key, TAG_DOUBLE) instanceof Double number ? number : 0.0D;
    }

    public boolean getBoolean(String key) {
        return value(key, TAG_BYTE) instanceof Byte number && number != 0;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** The list under key when its elements are of elementType, else an empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    private Object value(String key, byte type) {
        return tags.get(key) instanceof ValueTag valueTag && valueTag.getId() == type ? valueTag.value() : null;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        CompoundTag compound = new CompoundTag();
        // Reading has no depth or size limit, unlike the host, whose reads are bounded by an
        // NbtAccounter.
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String key = input.readUTF();
            compound.tags.put(key, readTag(type, input));
        }
        return compound;
    }

    static Tag readTag(byte type, DataInput input) throws IOException {
        return switch (type) {
            case TAG_COMPOUND -> read(input);
            case TAG_LIST -> ListTag.read(input);
            case TAG_STRING -> new ValueTag(type, input.readUTF());
            case TAG_INT -> new ValueTag(type, input.readInt());
            case TAG_LONG -> new ValueTag(type, input.readLong());
            case TAG_DOUBLE -> new ValueTag(type, input.readDouble());
            case TAG_BYTE -> new ValueTag(type, input.readByte());
            // Only these seven ids are known, so a short, float or array tag throws here, though
            // the host reads them.
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }

    /** A string or number tag. */
    record ValueTag(byte getId, Object value) implements Tag {
        @Override
        public void write(DataOutput output) throws IOException {
            switch (getId) {
                case TAG_STRING -> output.writeUTF((String) value);
                case TAG_INT -> output.writeInt((Integer) value);
                case TAG_LONG -> output.writeLong((Long) value);
                case TAG_DOUBLE -> output.writeDouble((Double) value);
                default -> output.writeByte((Byte) value);
            }
        }
    }
}
