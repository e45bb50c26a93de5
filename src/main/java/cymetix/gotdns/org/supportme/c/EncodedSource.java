package cymetix.gotdns.org.supportme.c;

/**
 * Supplies the encoded data of a string.
 */
public interface EncodedSource {

    /**
     * Each call provides the table passed to StringDecoder.decode.
     */
    EncodedData getData();

}
