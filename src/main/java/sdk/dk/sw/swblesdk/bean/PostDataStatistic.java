/*
 * Mutable data holder made of private fields with plain getters and setters. The outer object
 * keeps adress, logintime, penmac, phonenum, suppliertype and a list of PostProgram entries. Each
 * PostProgram keeps the same fifteen fields as PostDateList. No method validates or converts a
 * value, so every field starts as null and holds whatever the caller last set.
 */
package sdk.dk.sw.swblesdk.bean;

import java.util.ArrayList;

public class PostDataStatistic {
    private String adress;
    private String logintime;
    private String penmac;
    private String phonenum;
    /**
     * The list is held by reference: setProgramlist stores the caller's list and getProgramlist
     * returns that same object, so adding or removing entries through either side changes what
     * this bean holds.
     */
    private ArrayList<PostProgram> programlist;
    /**
     * Boxed Integer, so an unset supplier type reads back as null rather than 0, and unboxing it
     * into an int while unset throws NullPointerException.
     */
    private Integer suppliertype;

    public String getAdress() {
        return adress;
    }

    public String getLogintime() {
        return logintime;
    }

    public String getPenmac() {
        return penmac;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public ArrayList<PostProgram> getProgramlist() {
        return programlist;
    }

    public Integer getSuppliertype() {
        return suppliertype;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public void setPenmac(String penmac) {
        this.penmac = penmac;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setProgramlist(ArrayList<PostProgram> programlist) {
        this.programlist = programlist;
    }

    public void setSuppliertype(Integer suppliertype) {
        this.suppliertype = suppliertype;
    }

    /**
     * Declared static, so a PostProgram can be created on its own with new
     * PostDataStatistic.PostProgram() and holds no link to an outer PostDataStatistic.
     */
    public static class PostProgram {
        private String name;
        /**
         * Subtitle and Subtitlenumber start with a capital letter, unlike the other fields. Their
         * setters assign them without this because the lowercase parameter names do not shadow
         * them.
         */
        private String Subtitle;
        private String Subtitlenumber;
        private String bookorder;
        private String chapter;
        private String classhour;
        private String clicktime;
        private String codenumber;
        /**
         * id and type are boxed Integers and read back as null until set, so unboxing them before
         * a setter has run throws NullPointerException.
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
}
