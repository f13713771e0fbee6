/*
 * Carries one result row, set through the constructor and changeable by a setter for each field.
 * The adapter reads FAV for the background, and the row view reads ID, TXT, the search term,
 * SHEEKH and BOOKNAME; nothing here checks or copies the values.
 */
package lanvotix.audio.ency.Helpers.search;

//this is the data being bound to rows in listview

public class RowData {

    /**
     * Becomes the id of the row's view, so two rows with one ID give two views with the same id.
     */
    private int  ID        ;
    private int  CODE      ;
    private int  SEQ       ;

    private String SHEEKH    ;
    private String BOOKNAME  ;
    private String CHAPTER   ;

    private int  OFFSET    ;
    private int  DURATION  ;

    /**
     * A row view marks the search words in a copy, so this stays the text first passed in.
     */
    private String TXT       ;
    private String TAF;
    private String URL;
    /**
     * Only the value 1 gives the row a white background; any other value keeps the default.
     */
    private int  FAV       ;
    // search term
    private String searchterm;


    /**
     * The Integer arguments for id, code, seq and fav are unboxed on assignment, so a null there
     * throws NullPointerException; terms must not be null either, since the row view calls equals
     * on it, and "" means the row did not come from a search.
     */
    public RowData(Integer id, Integer code, Integer seq, String sheekh, String book, String chapter,
                   int offset, int duration, String txt, String taf, String url, Integer fav, String terms) {
        super();
        ID          = id        ;
        CODE        = code      ;
        SEQ         = seq       ;

        SHEEKH      = sheekh    ;
        BOOKNAME    = book      ;
        CHAPTER     = chapter   ;

        OFFSET      = offset    ;
        DURATION    = duration  ;

        TXT         = txt       ;
        TAF         = taf       ;
        URL         = url       ;
        FAV         = fav       ;
        // Coming from search
        searchterm  = terms     ;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID=id;
    }

    public int getCODE() {
        return CODE;
    }

    public void setCODE(int code) {
        this.CODE=code;
    }

    public int getSEQ() {
        return SEQ;
    }

    public void setSEQ(int seq) {
        this.SEQ=seq;
    }

    public String getSHEEKH() {
        return SHEEKH;
    }

    public void setSHEEKH(String sheekh) {
        this.SHEEKH=sheekh;
    }

    public String getCHAPTER() {
        return CHAPTER;
    }

    public void setCHAPTER(String chapter) {
        this.CHAPTER=chapter;
    }

    public String getBOOKNAME() {
        return BOOKNAME;
    }

    public void setBOOKNAME(String book) {
        this.BOOKNAME=book;
    }

    public int getOFFSET() {
        return OFFSET;
    }

    public void setOFFSET(int offset) {
        this.OFFSET=offset;
    }

    public int getDURATION() {
        return DURATION;
    }

    public void setDURATION(int duration) {
        this.DURATION=duration;
    }

    public String getTXT() {
        return TXT;
    }

    public void setTXT(String txt) {
        this.TXT=txt;
    }

    public String getTAF() {
        return TAF;
    }

    public void setTAF(String taf) {
        this.TAF=taf;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL=url;
    }

    public int getFAV() {
        return FAV;
    }

    public void setFAV(int fav) {
        this.FAV=fav;
    }


    /**
     * The row view splits this on spaces and marks each non-empty piece, so a double space adds no
     * empty match.
     */
    public String getsearchterm() {
        return searchterm;
    }

    public void setsearchterm(String terms) {
        this.searchterm=terms;
    }

}
