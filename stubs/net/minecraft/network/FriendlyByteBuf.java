/* Stand-in for the game (Minecraft/Netty): a growable byte buffer with the game's wire encodings. */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
    }

    private int take() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[readerIndex++] & 0xFF;
    }

    public int readableBytes() { return writerIndex - readerIndex; }
    public void writeBoolean(boolean value) { put(value ? 1 : 0); }
    public boolean readBoolean() { return take() != 0; }

    public void writeInt(int value) { for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift); }
    public int readInt() { int value = 0; for (int i = 0; i < 4; i++) value = value << 8 | take(); return value; }
    public void writeLong(long value) { writeInt((int) (value >>> 32)); writeInt((int) value); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    /** Seven bits a byte, low bits first; the high bit marks that more follow. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        if (text.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) put(b);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes() || length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("Bad string length " + length);
        // The decoded text's length in characters goes unchecked here; the game also rejects a
        // string longer than 32767 characters after decoding.
        String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
}
