// Stand-in so that StringDecoder compiles: the fields it reads, and no data.
package cymetix.gotdns.org.supportme.c;

public class EncodedData {
    public int[] tableIndex;
    public int[] runLengths;
    public int[] rowStart;
    public int[] colIndex;
    public int[] shifts;
    public Integer[][][] values;
}
