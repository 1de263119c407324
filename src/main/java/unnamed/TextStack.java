/*
 * Gathers up to five substitution arguments in a static stack; render passes them to
 * TextString.substitute, then refills used slots with EMPTY and empties the stack. pushString and
 * pushInt reuse one pooled 50-character writable buffer per slot, while push stores the given
 * reference. Each push returns the singleton so calls chain.
 */
package unnamed;

public final class TextStack {
    public static final TextString EMPTY = new TextString("");
    public static final TextString SPACE = new TextString(" ");
    /**
     * Its constructor runs init during class setup; stack, pool and depth have no initializers, so
     * they keep those values.
     */
    private static final TextStack INSTANCE = new TextStack();
    private static TextString scratch = newBuffer(100);
    private static TextString[] stack;
    private static TextString[] pool;
    private static int depth;

    private static TextString result;

    private TextStack() {
        init();
    }

    public static TextString getScratch() {
        scratch.setLength(0);
        return scratch;
    }

    public static TextStack push(TextString textString) {
        stack[depth++] = textString;
        return INSTANCE;
    }

    public static TextStack pushString(String string) {
        stack[depth] = pool[depth];
        stack[depth].setLength(0);
        stack[depth++].appendString(string);
        return INSTANCE;
    }

    public static TextStack pushInt(int i) {
        stack[depth] = pool[depth];
        stack[depth].setLength(0);
        stack[depth++].appendInt(i);
        return INSTANCE;
    }

    public static TextString render(TextString textString) {
        result = textString.substitute(stack);

        reset();
        return result;
    }

    public static TextString newBuffer(int i) {
        return new TextString(i);
    }

    private static void init() {
        stack = new TextString[5];
        // Full depth lets reset put EMPTY in every slot before zeroing depth.
        depth = stack.length;
        reset();

        pool = new TextString[5];
        for (int i = 0; i < pool.length; i++)
            pool[i] = newBuffer(50);
    }

    private static void reset() {
        for (int i = 0; i < depth; i++)
            stack[i] = EMPTY;
        depth = 0;

    }

}
