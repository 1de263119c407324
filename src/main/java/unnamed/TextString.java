/*
 * Stores characters in a byte array slice, either two bytes per character high byte first
 * (encoding 0) or one byte per character, where single-byte codes above 127 pass through
 * CharMapper. copyChars is the shared conversion path for append, appendInt, plus and substitute.
 * Only buffers with the writable flag bit accept append, appendString, appendInt, setCharAt and
 * setLength; strings from the String constructor, plus, substitute and slice silently ignore them.
 * slice shares the array, while trim narrows offset and length in place.
 */
package unnamed;

public final class TextString {
    byte[] data;
    int offset;
    short length;
    // High bit marks a writable buffer; the low 7 bits hold the encoding (0 = two bytes per char).
    byte flags;

    /**
     * Returns the bytes written in the destination layout, e.g. 3 characters into encoding 0 give
     * 6. A plain byte copy serves matching encodings or a single-byte source into a single-byte
     * target; other pairs take the per-byte loop. dst must already have room, as nothing is grown
     * here.
     */
    private static int copyChars(byte[] src, int srcOffset, byte[] dst, int dstOffset, short count, int srcEncoding, int dstEncoding) {
        int byteCount = dstEncoding == 0 ? count << 1 : count;

        if (srcEncoding == dstEncoding || srcEncoding == 1 && dstEncoding != 0)
            System.arraycopy(src, srcOffset, dst, dstOffset, byteCount);
        else {
            // Widen single-byte characters into two-byte form.
            for (int pos = srcOffset; pos < srcOffset + count; pos++) {
                short value;

                // Codes above 127 are decoded; the result is stored high byte first.
                if ((value = (short) (src[pos] & 255)) > 127)
                    value = CharMapper.decode(value);
                dst[dstOffset++] = (byte) (value >> 8);
                dst[dstOffset++] = (byte) value;
            }
        }
        return byteCount;
    }

    public TextString() {
    }

    /**
     * Read-only single-byte string (writable bit clear) keeping the low 8 bits of each char.
     */
    public TextString(String string) {
        flags = (byte) 1;
        offset = 0;
        length = (short) string.length();
        data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) string.charAt(i);
            string.charAt(i);
        }
    }

    /**
     * Empty writable two-byte buffer for i characters; -128 sets only the high bit, so encoding is
     * 0.
     */
    public TextString(int i) {
        flags = (byte) -128;
        data = new byte[i << 1];
        offset = 0;
        length = (short) 0;
    }

    public final boolean isActive() {
        // flags is a signed byte, so this is nonzero exactly when the high bit is set.
        if ((flags & ~127) != 0)
            return true;
        return false;
    }

    public final TextString append(TextString textstring) {
        if (!isActive())
            return this;
        byte encoding = (byte) (flags & 127);
        byte otherEncoding = (byte) (textstring.flags & 127);

        // Appends only when the other bytes convert into this layout: same encoding, single-byte
        // source, or two-byte target; otherwise this is unchanged. data must have room past the
        // end.
        if (otherEncoding == encoding || otherEncoding == 1 || encoding == 0) {
            int start = offset;
            int used = encoding == 0 ? length << 1 : length;

            copyChars(textstring.data, textstring.offset, data, start + used, textstring.length, otherEncoding, encoding);
            length += textstring.length;
            return this;
        }
        return this;
    }

    public final TextString appendString(String string) {
        if (!isActive())
            return this;
        short start = length;

        // length grows first; setCharAt never checks it and encodes each character separately.
        length += string.length();
        for (int k = 0; k < string.length(); k++)
            setCharAt(start + k, string.charAt(k));
        return this;
    }

    public final TextString appendInt(int i) {
        if (!isActive())
            return this;
        if (digits == null)
            digits = new byte[11];
        int first = 10;
        // Negating as a long keeps Integer.MIN_VALUE as 2147483648 instead of overflowing.
        long l = i;

        if (i < 0)
            l = -l;
        // Write the decimal digits right-aligned and remember the first non-zero one.
        for (int pos = 10; pos >= 0; pos--) {
            digits[pos] = (byte) ((int) (l % 10L) | 48);
            l /= 10L;
            // Scanning leftward, first ends at the leftmost nonzero digit, or stays 10 so zero
            // prints as one digit. Example: -205 puts 2 at 8, the sign at 7, count 4.
            if (digits[pos] != 48)
                first = pos;
        }
        if (i < 0) {
            first--;
            digits[first] = (byte) 45;
        }
        short count = (short) (11 - first);

        byte encoding = (byte) (flags & 127);
        int start = offset;
        int used = encoding == 0 ? length << 1 : length;
        // Digits are ASCII in encoding 1, so they copy into either layout unchanged.
        copyChars(digits, first, data, start + used, count, 1, encoding);
        length += count;
        return this;
    }

    public final void setCharAt(int i, char c) {
        if (!isActive())
            return;
        byte encoding = (byte) (flags & 127);
        short value;

        // Single-byte layouts encode codes above 127 and keep the low byte; two-byte layouts store
        // the code high byte first. i is not checked against length.
        if ((value = (short) c) > 127 && encoding != 0)
            value = CharMapper.encode(value);
        int pos = offset + (encoding == 0 ? i << 1 : i);

        if (encoding == 0)
            data[pos++] = (byte) (value >> 8);
        data[pos] = (byte) value;
    }

    public final char charAt(int i) {
        short raw;

        if ((raw = rawAt(i)) > 127 && (flags & 127) != 0)
            return (char) CharMapper.decode(raw);
        return (char) raw;
    }

    final short rawAt(int i) {
        // Raw stored code without CharMapper translation; indexOf, compareTo and trim compare
        // these.
        if ((flags & 127) == 0) {
            int pos = offset + (i << 1);
            return (short) ((data[pos] & 255) << 8
                                    | data[pos + 1] & 255);
        }
        return (short) (data[offset + i] & 255);
    }

    // Replaces "\N" placeholders with the given arguments; "\\" yields a single backslash.
    public final TextString substitute(TextString[] textStrings) {
        byte encoding = (byte) (flags & 127);

        TextString result;

        (result = new TextString()).flags = encoding;
        result.offset = 0;
        int extra = 0;
        for (int k = 0; k < textStrings.length; k++) {
            if (textStrings[k] != null) {
                TextString arg = textStrings[k];
                // Estimate assumes each argument replaces one two-character placeholder once;
                // later growth covers other uses and the final trim removes excess.
                extra += arg.length - 2;
                byte argEncoding;

                // An argument in another encoding that is not single-byte forces a two-byte
                // result, which every layout converts into.
                if ((argEncoding = (byte) (textStrings[k].flags & 127)) != result.flags
                        && argEncoding != 1)
                    result.flags = (byte) 0;
            }
        }
        int shift = result.flags == 0 ? 1 : 0;

        if (extra < 0)
            extra = 0;
        // + binds tighter than <<, so this is (extra + length) characters in the result layout.
        result.data
                = new byte[(extra + length << shift)];
        int written = 0;
        int segmentStart = 0;
        int srcShift = encoding == 0 ? 1 : 0;
        // Example: single-byte a, backslash, 0, b with argument XY gets 4 bytes; the backslash
        // flushes a (written 1), XY brings written to 3, segmentStart becomes 3, and the tail b
        // yields aXYb, length 4.
        for (int pos = 0; pos < length; pos++) {
            int bytePos = offset + (pos << srcShift);
            short ch;

            if (encoding == 0) {
                ch = (short) ((data[bytePos] & 255) << 8
                                         | data[bytePos + 1] & 255);
            } else
                ch = (short) (data[bytePos] & 255);
            // On a backslash the pending text is flushed and segmentStart points at the backslash,
            // so it survives unless a placeholder or second backslash follows.
            if (ch == 92) {
                short segmentLength = (short) (pos - segmentStart);

                if (written + (segmentLength << shift) > result.data.length) {
                    byte[] grown;

                    System.arraycopy(result.data, 0,
                                     grown = new byte[written + (segmentLength << shift)],
                                     0, written);
                    result.data = grown;
                }
                written += copyChars(data, offset + (segmentStart << srcShift),
                                   result.data, written, segmentLength, encoding,
                                   result.flags);
                segmentStart = pos;
                // A trailing backslash leaves pos at length and stays in the tail.
                pos++;
                if (pos < length) {
                    int nextPos = bytePos + (1 << srcShift);
                    short next;

                    if (encoding == 0) {
                        next = (short) ((data[nextPos] & 255) << 8
                                                 | data[nextPos + 1] & 255);
                    } else
                        next = (short) (data[nextPos] & 255);
                    // For a doubled backslash the next segment starts at the second one, so one
                    // remains.
                    if (next == 92)
                        segmentStart = pos;
                    else {
                        // Codes outside '0' to 'Z' keep the backslash and that character in the
                        // next segment.
                        if (next < 48 || next > 90)
                            continue;
                        // The index is the code minus '0'; textStrings needs a non-null entry
                        // there, though nulls are skipped in the estimate.
                        next -= 48;
                        if (written + (textStrings[next].length
                                             << shift)
                                > result.data.length) {
                            byte[] grown;

                            System.arraycopy(result.data, 0,
                                             grown
                                                     = (new byte
                                                                [(written
                                                                  + ((textStrings[next]
                                                                              .length)
                                                                     << shift))]),
                                             0, written);
                            result.data = grown;
                        }
                        written += copyChars(textStrings[next].data,
                                           textStrings[next].offset,
                                           result.data, written,
                                           textStrings[next].length,
                                           (byte) (textStrings[next].flags
                                                   & 127),
                                           result.flags);
                        segmentStart = pos + 1;
                    }
                }
            }
        }
        short tailLength = (short) (length - segmentStart);

        if (written + (tailLength << shift) > result.data.length) {
            byte[] grown;

            System.arraycopy(result.data, 0,
                             grown = new byte[(written
                                            + (tailLength << shift))],
                             0, written);
            result.data = grown;
        }
        int total;

        // Trims data to the bytes written; length converts bytes back to characters.
        if ((total = (written
                      + copyChars(data, offset + (segmentStart << srcShift),
                                  result.data, written, tailLength, encoding,
                                  result.flags)))
                < result.data.length) {
            byte[] trimmed = new byte[total];

            System.arraycopy(result.data, 0, trimmed, 0, total);
            result.data = trimmed;
        }
        result.length = (short) (total >> shift);
        return result;
    }

    public final TextString plus(TextString textstring) {
        byte encoding = (byte) (flags & 127);
        byte otherEncoding = (byte) (textstring.flags & 127);

        TextString textString;

        (textString = (new TextString())).length
                = (short) (length + textstring.length);
        textString.offset = 0;
        // Keeps this encoding unless the other is neither the same nor single-byte, then uses two
        // bytes; the result is not writable.
        if (encoding != otherEncoding && otherEncoding != 1)
            textString.flags = (byte) 0;
        else
            textString.flags = encoding;
        textString.data
                = new byte[textString.flags == 0 ? textString.length << 1
                           : textString.length];
        int written = copyChars(data, offset, textString.data, 0, length,
                                 encoding, textString.flags);
        copyChars(textstring.data, textstring.offset,
                                 textString.data, written, textstring.length,
                                 otherEncoding, textString.flags);
        return textString;
    }

    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();

        for (int i = 0; i < length; i++)
            stringbuffer.append(charAt(i));
        return stringbuffer.toString();
    }

    public final int getLength() {
        return length;
    }

    public final boolean isEmpty() {
        return length == 0;
    }

    public final int getEncoding() {
        return flags & 127;
    }

    // Returns a view sharing this string's data.
    public final TextString slice(int i, int end) {
        byte step = (byte) 2;

        if ((byte) (flags & 127) != 0)
            step = (byte) 1;
        TextString textString;

        (textString = new TextString()).flags = (byte) (flags & 127);
        textString.length = (short) (end - i);
        textString.offset = offset + i * step;
        // Shares the array, so writes to this buffer show through; the view drops the writable bit
        // and end is exclusive, unchecked.
        textString.data = data;
        return textString;
    }

    public final TextString plusInt(int i) {
        // Formats i as a single-byte decimal string; this instance is unchanged.
        return this.plus(new TextString(new StringBuffer().append("").append(i).toString()));
    }

    public final TextString plusString(String string) {
        return plus(new TextString(string));
    }

    private byte[] digits;

    public final void setLength(int i) {
        if (!isActive())
            return;
        // Bytes past the old length are not cleared.
        length = (short) i;
    }

    public final TextString trim() {
        int step = (flags & 127) == 0 ? 2 : 1;
        // Strips code 32 from both ends by moving offset and length only; unlike the writers it
        // also runs on read-only strings.
        while (length > 0 && rawAt(0) == 32) {
            offset += step;
            length--;
        }
        while (length > 0 && rawAt(length - 1) == 32)
            length--;
        return this;
    }

    public final int indexOf(TextString textstring, int i) {
        for (/**/; i < length; i++) {
            int j = 0;
            // An empty needle never enters the loop, giving -1; a match must lie wholly inside
            // this string.
            while (j < textstring.length && i + j < length
                    && rawAt(i + j) == textstring.rawAt(j)) {
                if (j == textstring.length - 1)
                    return i;
                j++;
            }
        }
        return -1;
    }

    public final int compareTo(TextString textstring) {
        // Raw codes up to the shorter length, then length, so ab against abc gives -1.
        for (int i = 0; i < (length < textstring.length ? length
                : textstring.length);
             i++) {
            if (rawAt(i) != textstring.rawAt(i))
                return rawAt(i) - textstring.rawAt(i);
        }
        if (length != textstring.length)
            return length - textstring.length;
        return 0;
    }
}
