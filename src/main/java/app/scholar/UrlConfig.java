/*
 * Holds catalog service endpoints as URL strings and String.format templates, built from seven
 * host fields that start as defaultDomain and prefixed subdomains of it. configureDomains replaces
 * the hosts and rebuilds most templates. Each template joins its host at the moment it is
 * assigned, so a template read before that call keeps the old hosts. Templates carry %s, %d and
 * %02d placeholders that callers fill in order, and several end in an empty page or count value.
 * The final recommend URLs are set once at class initialization and never follow later domain
 * changes.
 */
package app.scholar;

public class UrlConfig {

    public static final int TYPE_DEFAULT = 1;

    /**
     * No template in this class refers to the three list sizes, so a caller has to pass a page
     * size into a template such as bookByClassifyPagedUrl.
     */
    public static final int LIST_SIZE_SMALL = 12;

    public static final int LIST_SIZE_MEDIUM = 16;

    public static final int LIST_SIZE_LARGE = 24;

    /**
     * The six derived hosts below are computed from this field only once, at class initialization,
     * so assigning defaultDomain alone does not move them; configureDomains sets all seven
     * explicitly.
     */
    public static String defaultDomain = "m.docs.example";

    /**
     * With the initial defaultDomain this evaluates to book.m.docs.example.
     */
    public static String bookDomain = "book." + defaultDomain;

    public static String engDomain = "eng." + defaultDomain;

    public static String jourDomain = "jour." + defaultDomain;

    public static String newspaperDomain = "newspaper." + defaultDomain;

    public static String qwDomain = "qw." + defaultDomain;

    public static String wapDomain = "mc." + defaultDomain;

    /**
     * The host aliases copy the domain strings at initialization, so they change only when
     * configureDomains assigns them again.
     */
    public static String bookHost = bookDomain;

    public static String journalHost = jourDomain;

    public static String newspaperHost = newspaperDomain;

    /**
     * Shared path segment for the JSON views. configureDomains never changes it, so the templates
     * rebuilt there reuse its current value.
     */
    public static String mobileJsonPath = "/views/specific/mobilejson";

    /**
     * This is final, so it keeps the defaultDomain in effect at class initialization, and
     * configureDomains cannot rebuild it. Its start and end values are empty.
     */
    public static final String recommendBookUrl =
            "https://" + defaultDomain + "/apis/ird/reco.jspx?channel=book&start=&end=";

    /**
     * Two %d placeholders set the range: String.format(recommendBookPagedUrl, 0, 12) ends in
     * start=0&end=12.
     */
    public static final String recommendBookPagedUrl =
            "https://" + defaultDomain + "/apis/ird/reco.jspx?channel=book&start=%d&end=%d";

    public static final String recommendUrlType1 =
            "https://" + wapDomain + "/apis/portal/recommend.jspx?type=1";

    /**
     * Differs from recommendUrlType1 only in type=2, and like it is final and bound to the initial
     * wapDomain.
     */
    public static final String recommendUrlType2 =
            "https://" + wapDomain + "/apis/portal/recommend.jspx?type=2";

    /**************************************        search           ******************************************/

    public static String addSearchUrl =
            "https://" + wapDomain + "/api/hisfav/search/addSearch.jspx?" +
                    "searchDomain=%s&" +
                    "classifyId=%d&" +
                    "userName=&" +
                    "formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&" +
                    "sw=%s&ec=gbk&searchNum=";

    /**************************************       book           ******************************************/

    //书籍查询
    public static String bookSearchUrl =
            "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

    /**
     * A fixed page-size fragment to append. Its 24 is a literal, not read from LIST_SIZE_LARGE, so
     * changing that constant leaves this fragment as it is.
     */
    public static String pageSizeSuffix = "&jpagesize=24";

    //书籍分类
    public static String bookClassifyUrl =
            "https://" + bookDomain + mobileJsonPath + "/bookclassifybyjson.jsp";

    //分类图书
    public static String bookByClassifyUrl =
            "https://" + bookDomain + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";

    /**
     * Takes a classify id, a page and a page size: String.format(bookByClassifyPagedUrl, "7", 2,
     * LIST_SIZE_MEDIUM) ends in fenleiID=7&Pages=2&jpagesize=16.
     */
    public static String bookByClassifyPagedUrl =
            "https://" + bookDomain + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";

    //期刊搜索
    @Deprecated
    public static String journalSearchUrl =
            "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";

    //热门期刊
    public static String hotJournalUrl =
            "https://m.catalog.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";

    /**
     * The three journal detail templates use different hosts: this one and journalDetailByJsonUrl
     * use jourDomain, journalDetailUrl uses engDomain, and all three use plain http.
     */
    public static String journalDetailByIdUrl =
            "http://" + jourDomain + mobileJsonPath + "/searJourInfobydxid.jsp?dxNumber=%s";

    public static String journalDetailUrl =
            "http://" + engDomain + mobileJsonPath + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";

    public static String journalDetailByJsonUrl =
            "http://" + jourDomain + mobileJsonPath + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";

    public static String journalClassifyUrl =
            "http://" + jourDomain + mobileJsonPath + "/jourclassifybyjson.jsp";

    /**
     * The two magazine search templates differ only in choren=0 versus choren=1. Each takes a %s
     * value for f and then a %d page.
     */
    public static String magazineSearchUrl =
            "http://" + engDomain + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";

    public static String magazineSearchChorenUrl =
            "http://" + engDomain + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";

    //期刊查询(通过unitid)
    public static String journalSearchByUnitUrl =
            "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";

    /**
     * Takes a %s magid and then a %d page.
     */
    public static String latestJournalUrl =
            "http://" + engDomain + mobileJsonPath + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";

    public static String journalMagUrl =
            "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";


    /**
     * Spells out the JSON path literally instead of using mobileJsonPath, so it does not follow a
     * change to that field.
     */
    public static String magYearUrl =
            "http://" + engDomain + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";

    public static String journalYearUrl =
            "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s&year=%s";

    public static String magYearByJsonUrl =
            "http://" + engDomain + mobileJsonPath + "/searchFMagYearByJson.jsp?magid=%s&year=%s";

    /**
     * Ends with an empty Pages= value. With String.format(journalIssueUrl, "a", "b", "c") the
     * three %s fill jourid, year and qihao in that order.
     */
    public static String journalIssueUrl =
            "http://" + jourDomain + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";

    /**
     * Same shape as journalIssueUrl but on engDomain, and its year parameter is named sectyear.
     */
    public static String journalSectionUrl =
            "http://" + engDomain + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

    //期刊论文
    public static String qwSearchUrl =
            "http://" + qwDomain + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

    public static String pageSizeSuffix50 = "&ps=50";

    //主题
    public static String topicSearchUrl =
            "http://www.topics.example/ipad/getdata.aspx?action=searchtopic&kw=%s";

    /**
     * The topic templates use a fixed host that configureDomains never touches.
     */
    public static String cateUrl =
            "http://www.topics.example/ipad/getdata.aspx?action=cate&u=&type=1";

    public static String topicByCateUrl =
            "http://www.topics.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10";

    public static String hotTopicUrl =
            "http://www.topics.example/ipad/getdata.aspx?action=hot&page=1&count=%d&u=&type=2";

    //报纸搜索
    public static String newspaperSearchUrl =
            "https://" + newspaperDomain + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";

    //热门报纸
    public static String hotNewspaperUrl =
            "https://m.catalog.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";

    //报纸分类
    public static String newspaperClassifyUrl =
            "https://" + newspaperDomain + mobileJsonPath + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";

    //分类对应的报纸列表
    public static String newspaperInfoUrl =
            "https://" + newspaperDomain + mobileJsonPath + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";

    //某一个报纸的年份查询
    public static String newspaperDateUrl =
            "https://" + newspaperDomain + mobileJsonPath + "/searchNpDatebyjson.jsp?npid=%s";

    //对应某一天的报纸信息
    public static String newspaperDateSearchUrl =
            "https://" + newspaperDomain + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

    //学位论文
    public static String thesisSearchUrl =
            "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";


    /*********************************        libwap         *********************************/

    public static String localBookShelfUrl =
            "https://m.catalog.example/mobilelibraryactions?action=local_book_shelf";

    /**
     * A relative path with no host, unlike the absolute URLs around it, so it has to be resolved
     * against a base before use.
     */
    public static String logoutPath =
            "logout.jspx?backurl=/component/blank.jsp";

    public static String browseHistoryUrl =
            "https://m.catalog.example/mobilelibraryactions?action=browse_history";

    public static String searchHistoryUrl =
            "https://m.catalog.example/mobilelibraryactions?action=search_history";

    public static String readUrl =
            "https://m.catalog.example/mobilelibraryactions?action=read";

    public static String readAbstractParamUrl =
            "https://m.catalog.example/mobilelibraryactions?action=read_abstract&param";

    public static String readAbstractUrl =
            "https://m.catalog.example/mobilelibraryactions?action=read_abstract&url=";

    public static String downloadUrl =
            "https://m.catalog.example/mobilelibraryactions?action=download";

    /**
     * A bare query fragment with no leading & or ?, so the caller supplies the separator.
     */
    public static String noNavParam =
            "shownv=false";

    public static String documentTransmitUrl =
            "https://m.catalog.example/mobilelibraryactions?action=document_transmit";

    //图书搜索
    public static String bookDetailSearchUrl =
            "https://" + bookDomain + mobileJsonPath + "/searchbookforiphone.jsp?";

    //图书详情
    public static String bookDetailUrl =
            "http://" + engDomain + mobileJsonPath + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";

    /**
     * The delivery endpoints end in ? so that query parameters follow directly. Their host is
     * fixed, and configureDomains does not rebuild them.
     */
    public static String bookSubmitUrl =
            "https://" + "www.delivery.example" + "/booksubmit.do?";

    public static String magSubmitUrl =
            "https://" + "www.delivery.example" + "/magsubmit.do?";

    public static String verifyImageUrl =
            "https://" + "www.delivery.example" + "/vImage.jsp?border=no&mobile=3g";

    //书籍评论
    public static String addCommentUrl =
            "https://" + wapDomain + "/api/note/comment/addCommentAPI.jspx?dxid=%s&bookname=%s&detail=%s";

    public static String otherGcSearchUrl =
            "https://" + bookDomain + mobileJsonPath + "/searchothergc.jsp?";

    /**
     * Starts with & so that it follows other parameters. The third placeholder is %d and the rest
     * are %s, so passing a String in the third position makes String.format throw.
     */
    public static String gcPageParam =
            "&stpage=%s&etpage=%s&fbf.mulutag=%d&fbf.verifycode=%s";

    /*********************************        opac         *********************************/

    //古籍搜索
    public static String gcSearchUrl =
            "https://" + bookDomain + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

    //图书馆动态获取
    public static String opacLinkUrl =
            "https://" + wapDomain + "/api/opac/showOpacLink.jspx?newSign";

    public static String bookSearchTypeUrl =
            "https://" + bookDomain + "/search?channel=search&json=mjson&searchtype=1";


    public static String fbookSearchUrl =
            "http://" + engDomain + "/searchFBook?channel=searchFBook&json=mjson";

    /**
     * Takes an int unitid: String.format(journalUnitSearchUrl, 5) ends in unitid=5.
     */
    public static String journalUnitSearchUrl =
            "http://" + jourDomain + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";

    public static String fjournalSearchUrl =
            "http://" + engDomain + "/searchFJour?channel=searchFJour&json=mjson";

    /**
     * Takes three %s values for dxNumber, unitid and enc. Here unitid is %s, while
     * journalSearchByUnitUrl formats it with %d.
     */
    public static String bookDxSearchUrl =
            "https://" + bookDomain + mobileJsonPath + "/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";

    //用户反馈
    public static String feedbackUrl =
            "https://" + wapDomain + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

    public static String userPerfectUrl =
            "https://" + wapDomain + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";


    /**
     * config before using constants
     */
    public static void configureDomains(String defaultDomain, String bookDomain, String engDomain,
                                        String jourDomain, String newspaperDomain, String qwDomain, String wapDomain) {
        // The parameters shadow the static fields of the same names, so only the UrlConfig. prefix
        // writes the statics. The strings rebuilt below read the parameters, which hold the same
        // values.
        UrlConfig.defaultDomain = defaultDomain;

        UrlConfig.bookDomain = bookDomain;

        UrlConfig.engDomain = engDomain;

        UrlConfig.jourDomain = jourDomain;

        UrlConfig.newspaperDomain = newspaperDomain;

        UrlConfig.qwDomain = qwDomain;

        UrlConfig.wapDomain = wapDomain;

        // In these format strings %% is an escape that String.format emits as a single %, so the
        // formula value comes out percent-encoded and only the bare %s between the escapes takes
        // an argument. The four arguments, in order, are searchDomain (%s), classifyId (%d), the
        // formula term (%s) and sw (%s).
        addSearchUrl =
                "https://" + wapDomain + "/api/hisfav/search/addSearch.jspx?" +
                        "searchDomain=%s&" +
                        "classifyId=%d&" +
                        "userName=&" +
                        "formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&" +
                        "sw=%s&ec=gbk&searchNum=";

        // Assigns the host aliases again; without this they would keep the hosts from before the
        // call.
        bookHost = bookDomain;
        journalHost = jourDomain;
        newspaperHost = newspaperDomain;

        // Each rebuilt template repeats its field initializer with the new hosts, so an edit to a
        // template has to be made in both places, or the value changes once configuration runs.
        bookSearchUrl = "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";
        bookDetailSearchUrl = "https://" + bookDomain + mobileJsonPath + "/searchbookforiphone.jsp?";
        bookDetailUrl = "http://" + engDomain + mobileJsonPath + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";
        bookClassifyUrl = "https://" + bookDomain + mobileJsonPath + "/bookclassifybyjson.jsp";
        bookByClassifyUrl = "https://" + bookDomain + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
        bookByClassifyPagedUrl = "https://" + bookDomain + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";
        journalSearchUrl = "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";

        // Its host is a literal, so this assignment produces the same string as the initializer.
        hotJournalUrl = "https://m.catalog.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";

        journalDetailByIdUrl = "http://" + jourDomain + mobileJsonPath + "/searJourInfobydxid.jsp?dxNumber=%s";
        journalDetailUrl = "http://" + engDomain + mobileJsonPath + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
        journalDetailByJsonUrl = "http://" + jourDomain + mobileJsonPath + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
        journalClassifyUrl = "http://" + jourDomain + mobileJsonPath + "/jourclassifybyjson.jsp";
        magazineSearchUrl = "http://" + engDomain + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
        magazineSearchChorenUrl = "https://" + engDomain + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
        journalSearchByUnitUrl = "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
        latestJournalUrl = "http://" + engDomain + mobileJsonPath + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
        journalMagUrl = "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";
        journalMagUrl = "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";
        magYearUrl = "http://" + engDomain + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
        journalYearUrl = "http://" + jourDomain + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
        magYearByJsonUrl = "http://" + engDomain + mobileJsonPath + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
        journalIssueUrl = "http://" + jourDomain + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
        journalSectionUrl = "http://" + engDomain + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

        newspaperSearchUrl = "https://" + newspaperDomain + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";
        hotNewspaperUrl = "https://m.catalog.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
        newspaperClassifyUrl = "https://" + newspaperDomain + mobileJsonPath + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
        newspaperInfoUrl = "https://" + newspaperDomain + mobileJsonPath + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
        newspaperDateUrl = "https://" + newspaperDomain + mobileJsonPath + "/searchNpDatebyjson.jsp?npid=%s";
        // %02d pads the month and day to two digits, so 3 is rendered as 03 after the %d year.
        newspaperDateSearchUrl = "https://" + newspaperDomain + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

        qwSearchUrl = "http://" + qwDomain + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

        thesisSearchUrl = "https://" + bookDomain + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

        addCommentUrl = "https://" + wapDomain + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&bookname=%s&detail=%s";

        otherGcSearchUrl = "https://" + bookDomain + mobileJsonPath + "/searchothergc.jsp?";

        opacLinkUrl = "https://" + wapDomain + "/api/opac/showOpacLink.jspx?newSign";

        gcSearchUrl = "https://" + bookDomain + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

        bookSearchTypeUrl = "https://" + bookDomain + "/search?channel=search&json=mjson&searchtype=1";

        fbookSearchUrl = "http://" + engDomain + "/searchFBook?channel=searchFBook&json=mjson";

        journalUnitSearchUrl = "http://" + jourDomain + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";

        fjournalSearchUrl = "http://" + engDomain + "/searchFJour?channel=searchFJour&json=mjson";

        bookDxSearchUrl = "https://" + bookDomain + mobileJsonPath + "/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";

        feedbackUrl = "https://" + wapDomain + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

        // Fields this method never reassigns keep their initializer values: the final recommend
        // URLs, pageSizeSuffix, logoutPath, and the fixed-host libwap, delivery and topic
        // templates.
        userPerfectUrl = "https://" + wapDomain + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";

    }
}
