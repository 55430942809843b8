/*
 * Wraps a result code, a message and a ProgramInfo payload whose list holds ProgramList entries
 * alongside a separately stored size.
 */
package sdk.dk.sw.swblesdk.bean;

import java.util.ArrayList;

public class ProgramBean {
    private int rltcode;
    private String rltmsg;
    private ProgramInfo object;

    public ProgramInfo getObject() {
        return object;
    }

    public int getRltcode() {
        return rltcode;
    }

    public String getRltmsg() {
        return rltmsg;
    }

    public void setObject(ProgramInfo object) {
        this.object = object;
    }

    public void setRltcode(int rltcode) {
        this.rltcode = rltcode;
    }

    public void setRltmsg(String rltmsg) {
        this.rltmsg = rltmsg;
    }

    /**
     * Not static, so a ProgramInfo needs an enclosing ProgramBean and is created as bean.new
     * ProgramInfo().
     */
    public class ProgramInfo {
        private ArrayList<ProgramList> list;
        /**
         * size is set independently of list; no code here keeps it equal to list.size().
         */
        private int size;

        public ArrayList<ProgramList> getList() {
            return list;
        }

        public int getSize() {
            return size;
        }

        public void setList(ArrayList<ProgramList> list) {
            this.list = list;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
