// Stand-in for the reading pen SDK's statistics-upload reply (shipped only inside the vendor SDK):
// the same envelope as ProgramBean, a result code and message.
package sdk.dk.sw.swblesdk.bean;

public class TestDataBean {
    private int rltcode;
    private String rltmsg;

    public int getRltcode() {
        return rltcode;
    }

    public String getRltmsg() {
        return rltmsg;
    }
}
