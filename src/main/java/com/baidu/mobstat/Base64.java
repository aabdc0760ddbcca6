/*
 * Converts bytes to and from a 64-symbol text form. encodeToString walks the input three bytes at
 * a time, turning each 24-bit group into four table entries and padding a short final group.
 * decode and decodeWithLength strip trailing whitespace and padding, map each symbol back to six
 * bits and reassemble the bytes. No state is kept beyond the constant lookup table.
 */
package com.baidu.mobstat;

import java.io.UnsupportedEncodingException;

public final class Base64 {

    /**
     * Lookup from a 6-bit value (0..63) to an output byte; every index encodeToString uses is
     * masked or shifted into that range.
     */
    private static final byte[] encodeTable = {
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E,
            0x4F, 0x50,
            0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62, 0x63, 0x64,
            0x65, 0x66,
            0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0x71, 0x72, 0x73, 0x74,
            0x75, 0x76,
            0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
            0x2B, 0x2F
    };

    public static String encodeToString(byte[] data, String charset) throws UnsupportedEncodingException {
        // finalOffset is the end of the whole 3-byte groups; for example, 5 input bytes give
        // finalOffset 3, leaving 2 bytes for the padded tail below.
        int finalOffset = data.length - (data.length % 3);
        int outBufferSize = (data.length * 4) / 3;
        // The buffer is sized from the 4/3 growth plus slack; only the first outOffset bytes are
        // turned into the returned string.
        outBufferSize += 3 + ((outBufferSize / 76));
        int outOffset = 0;
        int lineCount = 0;
        byte[] outBuf = new byte[outBufferSize];
        for (int offset = 0; offset < finalOffset; offset += 3) {

            // Masking with 0xFF turns the signed byte into 0..255, so the right shifts don't bring
            // in sign bits.
            int b0 = data[offset] & 0xFF;
            outBuf[outOffset++] = encodeTable[(b0 >> 2)];
            int b1 = data[offset + 1] & 0xFF;
            outBuf[outOffset++] = encodeTable[(b0 & 0x03) << 4 | (b1 >> 4)];
            int b2 = data[offset + 2] & 0xFF;
            outBuf[outOffset++] = encodeTable[(b1 & 0x0F) << 2 | (b2 >> 6)];
            outBuf[outOffset++] = encodeTable[b2 & 0x3F];

            if ((outOffset - lineCount) % 76 == 0 && outOffset != 0) {
                lineCount++;
            }
        }

        // A leftover of 2 bytes yields three symbols and one padding byte, and a leftover of 1
        // yields two symbols and two padding bytes; for example, 5 input bytes encode to 4 + 4 = 8
        // output bytes.
        switch (data.length % 3) {
            case 2: {
                int b0 = data[finalOffset] & 0xFF;
                outBuf[outOffset++] = encodeTable[b0 >> 2];
                int b1 = data[finalOffset + 1] & 0xFF;
                outBuf[outOffset++] = encodeTable[(b0 & 0x03) << 4 | (b1 >> 4)];
                outBuf[outOffset++] = encodeTable[(b1 & 0x0F) << 2];
                outBuf[outOffset++] = 0x3D;
                break;
            }
            case 1: {
                int b0 = data[finalOffset] & 0xFF;
                outBuf[outOffset++] = encodeTable[b0 >> 2];
                outBuf[outOffset++] = encodeTable[(b0 & 0x03) << 4];
                outBuf[outOffset++] = 0x3D;
                outBuf[outOffset++] = 0x3D;
                break;
            }
        }
        return new String(outBuf, 0, outOffset, charset);
    }

    public static byte[] decode(byte[] data) {
        return decodeWithLength(data, data.length);
    }

    public static byte[] decodeWithLength(byte[] data, int dataLength) {
        // Fewer than four bytes decode to an empty array; dataLength is the number of leading
        // bytes to read, so a longer array can be passed.
        if (dataLength / 4 == 0) {
            return new byte[0];
        }
        // Capacity is 3 bytes per 4 input bytes; skipped whitespace and padding make the real
        // count j smaller, and the copy at the end trims to it.
        byte[] outBuff = new byte[3 * (dataLength / 4)];

        int j = 0;
        int bytesInTriplet = 0;
        int b = 0;
        int ch;

        int endStringMarker = 0;
        // Trailing whitespace and padding bytes are dropped, and the padding bytes are counted so
        // the last partial group can be finished after the loop.
        while (data[dataLength - 1] == '\n' || data[dataLength - 1] == '\r'
                || data[dataLength - 1] == ' ' || data[dataLength - 1] == '\t'
                || data[dataLength - 1] == 0x3D) {
            if (data[dataLength - 1] == 0x3D) {
                ++endStringMarker;
            }
            --dataLength;
        }
        for (int i = 0; i < dataLength; i++) {
            // Whitespace anywhere inside the data is skipped and doesn't count toward a group.
            if (data[i] == '\n' || data[i] == '\r' || data[i] == ' ') {
                continue;
            }
            if (data[i] == '\t') {
                continue;
            }

            if (data[i] >= 'A' && data[i] <= 'Z') {
                ch = data[i] - 'A';
            } else if (data[i] >= 'a' && data[i] <= 'z') {
                // Subtracting 'G' maps 'a' to 26, continuing after the 26 upper-case values;
                // digits likewise land at 52..61.
                ch = data[i] - 'G';
            } else if (data[i] >= '0' && data[i] <= '9') {
                ch = data[i] + (52 - '0');
            } else if (data[i] == 0x2B) {
                ch = 62;
            } else if (data[i] == 0x2F) {
                ch = 63;
            } else {
                // Any other byte makes the whole decode return null rather than a partial result.
                return null;
            }

            // b collects six bits per symbol; only its low 24 bits are read, so older bits pushed
            // above them don't matter.
            b = (b << 6) | (byte) ch;
            if (bytesInTriplet % 4 == 3) {
                outBuff[j++] = (byte) ((b & 0x00FF0000) >> 16);
                outBuff[j++] = (byte) ((b & 0x0000FF00) >> 8);
                outBuff[j++] = (byte) ((b & 0x000000FF));
            }

            ++bytesInTriplet;
        }

        // This finishes a padded group. With two padding bytes, 12 bits remain, the shift by 12
        // fills 24 bits and one byte is emitted. With one padding byte, 18 bits are shifted by 6
        // and two bytes are emitted. For example, 8 input bytes ending in two padding bytes decode
        // to 3 + 1 = 4 bytes.
        if (endStringMarker > 0) {
            b <<= (6 * endStringMarker);
            outBuff[j++] = (byte) ((b & 0x00FF0000) >> 16);
            if (endStringMarker == 1) {
                outBuff[j++] = (byte) ((b & 0x0000FF00) >> 8);
            }
        }

        byte[] ret = new byte[j];
        System.arraycopy(outBuff, 0, ret, 0, j);
        return ret;
    }

    public static String encode(byte[] data) throws UnsupportedEncodingException {
        // UTF-8 is used only to turn the encoded bytes into a String.
        return encodeToString(data, "utf-8");
    }
}
