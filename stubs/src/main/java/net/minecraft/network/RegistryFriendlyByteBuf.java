// Stand-in for the host class net.minecraft.network.RegistryFriendlyByteBuf: a netty byte buffer
// with the host's string and NBT encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;

public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public RegistryFriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is a four-byte int with no maximum; the host writes a VarInt length and
        // rejects strings over 32767 characters.
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        int length = source.readInt();
        if (length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("String length " + length + " is out of the buffer");
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** A null tag is written as a single marker byte and read back as null. */
    public RegistryFriendlyByteBuf writeNbt(CompoundTag tag) {
        // The host writes no boolean marker: it writes the tag's type id, or an end byte for null,
        // and limits the size it reads back.
        source.writeBoolean(tag != null);
        if (tag != null) {
            try (ByteBufOutputStream output = new ByteBufOutputStream(source)) {
                tag.write(output);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return this;
    }

    public CompoundTag readNbt() {
        if (!source.readBoolean()) {
            return null;
        }
        try (ByteBufInputStream input = new ByteBufInputStream(source)) {
            return CompoundTag.read(input);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
