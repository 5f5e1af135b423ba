/*
 * Small string and hash helpers shared by the library copies.
 */
package unnamed;

public final class Helpers {
    // One step of a generated hashCode: (value + the flag's hash) * multiplier.
    public static int combineHash(int value, int multiplier, boolean flag) {
        return (value + Boolean.hashCode(flag)) * multiplier;
    }

    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String appendAndFinish(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }
}
