/*
 * Standalone mutable holder with the same fifteen fields as PostDataStatistic.PostProgram, each a
 * String or a boxed Integer exposed through a plain getter and setter. Neither class has a method
 * that converts one into the other, and no setter checks or converts what it receives.
 */
package sdk.dk.sw.swblesdk.bean;

public class PostDateList {
    private String name;
    /**
     * Subtitle and Subtitlenumber keep a leading capital, which is why their setters can assign
     * them without this: the lowercase parameters do not hide them.
     */
    private String Subtitle;
    private String Subtitlenumber;
    private String bookorder;
    private String chapter;
    private String classhour;
    private String clicktime;
    private String codenumber;
    /**
     * Boxed, so an unset id reads as null rather than 0; the same holds for type.
     */
    private Integer id;
    private String number;
    private String pagenumber;
    private String questiontype;
    private String subjectorder;
    private Integer type;

    private String yearpublication;

    public String getBookorder() {
        return bookorder;
    }

    public String getChapter() {
        return chapter;
    }

    public String getClasshour() {
        return classhour;
    }

    /**
     * Returns the raw string as set; no parsing into a time value happens here.
     */
    public String getClicktime() {
        return clicktime;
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

    public String getSubjectorder() {
        return subjectorder;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getSubtitlenumber() {
        return Subtitlenumber;
    }

    public Integer getType() {
        return type;
    }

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

    public void setClicktime(String clicktime) {
        this.clicktime = clicktime;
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

    public void setSubjectorder(String subjectorder) {
        this.subjectorder = subjectorder;
    }

    public void setSubtitle(String subtitle) {
        Subtitle = subtitle;
    }

    public void setSubtitlenumber(String subtitlenumber) {
        Subtitlenumber = subtitlenumber;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setYearpublication(String yearpublication) {
        this.yearpublication = yearpublication;
    }
}
