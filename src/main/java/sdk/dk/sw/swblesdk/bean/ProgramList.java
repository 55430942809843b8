/*
 * Mutable holder of fourteen fields, each a String or boxed Integer with a plain getter and
 * setter. It shares most fields with PostDateList but has shelf where that class has clicktime and
 * type. ProgramBean.ProgramInfo keeps a list of these objects.
 */
package sdk.dk.sw.swblesdk.bean;

public class ProgramList {
    private String subjectorder;
    private String bookorder;
    private String chapter;
    private String classhour;
    private String codenumber;
    /**
     * id and shelf are boxed, so each reads back as null until set, and unboxing either into an
     * int before then throws NullPointerException.
     */
    private Integer id;
    private String name;
    private String number;
    private String pagenumber;
    private String questiontype;
    private Integer shelf;
    private String yearpublication;
    /**
     * The two capitalized fields are assigned in their setters without this, which works only
     * because the setter parameters are lowercase and do not shadow them.
     */
    private String Subtitle;
    private String Subtitlenumber;

    public String getBookorder() {
        return bookorder;
    }

    public String getChapter() {
        return chapter;
    }

    public String getClasshour() {
        return classhour;
    }

    public String getCodenumber() {
        return codenumber;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPagenumber() {
        return pagenumber;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public Integer getShelf() {
        return shelf;
    }

    public String getSubjectorder() {
        return subjectorder;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getSubtitlenumber() {
        return Subtitlenumber;
    }

    /**
     * Returned as the stored string; nothing here parses it as a number.
     */
    public String getYearpublication() {
        return yearpublication;
    }

    public void setBookorder(String bookorder) {
        this.bookorder = bookorder;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setClasshour(String classhour) {
        this.classhour = classhour;
    }

    public void setCodenumber(String codenumber) {
        this.codenumber = codenumber;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPagenumber(String pagenumber) {
        this.pagenumber = pagenumber;
    }

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public void setShelf(Integer shelf) {
        this.shelf = shelf;
    }

    public void setSubjectorder(String subjectorder) {
        this.subjectorder = subjectorder;
    }

    public void setSubtitle(String subtitle) {
        Subtitle = subtitle;
    }

    public void setSubtitlenumber(String subtitlenumber) {
        Subtitlenumber = subtitlenumber;
    }

    public void setYearpublication(String yearpublication) {
        this.yearpublication = yearpublication;
    }
}
