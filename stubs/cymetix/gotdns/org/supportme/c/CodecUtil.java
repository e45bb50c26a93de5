// Stand-in so that StringDecoder compiles: string decoding is not part of this build, and each
// member refuses.
package cymetix.gotdns.org.supportme.c;

public class CodecUtil {

    public static int multiplier(int shift) {
        throw new UnsupportedOperationException("string decoding is not part of this build");
    }

    public static String valuesToString(int[] values) {
        throw new UnsupportedOperationException("string decoding is not part of this build");
    }
}
