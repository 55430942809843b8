/*
 * Builds every server endpoint and web page address from baseUrl, grouped by service: config,
 * usercenter, appapi, payment, go-discovery and discovery endpoints, then web pages under "/web".
 * Each address is a function or a get() property, so it is built anew on every call from whatever
 * baseUrl holds at that moment. Templates carry either {name} path parameters or %s slots, and
 * callers fill them in before requesting.
 */
package com.midero.homeschool.system

/**
 * Every server and web-page address of the app, built from the one base address [baseUrl].
 * `{name}` parts are path parameters filled by RequestBuilder.setPathParams or replace(),
 * `%s` parts are filled by String.format.
 */
object AppConfig {
    /**
     * Volatile, so a new base address written on one thread is seen by the next address built on
     * any other thread. Addresses built before the change keep the old base.
     */
    @Volatile
    var baseUrl: String = "http://127.0.0.1:8090"

    /**
     * The same object as AppConfig itself, so AppConfig.instance.x and AppConfig.x give the same
     * result.
     */
    val instance: AppConfig get() = this

    /**
     * Joins the base and path with one slash; for example, with baseUrl "B",
     * api("usercenter/register") gives "B/usercenter/register". The path must not begin with a
     * slash, or the result holds two.
     */
    private fun api(path: String) = "$baseUrl/$path"
    /**
     * Same as api, with "web/" inserted; web("home") gives "B/web/home" when baseUrl is "B".
     */
    private fun web(path: String) = "$baseUrl/web/$path"

    // config
    fun hotfixConfigUrl() = api("android_config")
    /**
     * Properties with get() rebuild the address on each access instead of keeping the value seen
     * at first use.
     */
    val configUrl get() = api("go-discovery/config")
    val reportUrl get() = api("gladiolus/report")

    // usercenter
    fun thirdPlatformLoginUrl() = api("usercenter/login/third-platform")
    fun pwdLoginUrl() = api("usercenter/login/pwd")
    fun codeLoginUrl() = api("usercenter/login/code")
    fun registerUrl() = api("usercenter/register")
    fun verifyCodeUrl() = api("usercenter/verify-code")
    fun smsCodeUrl() = api("usercenter/sms-code")
    fun channelUrl() = api("usercenter/channel")
    fun setNewPwdUrl() = api("usercenter/password/reset")
    /**
     * {user_id} stays literal in the returned string until a caller fills it.
     */
    fun modifyFullnameUrl() = api("usercenter/users/{user_id}/fullname")
    fun modifyPortraitUrl() = api("usercenter/users/{user_id}/portrait")
    fun modifyPasswordUrl() = api("usercenter/users/{user_id}/password")
    fun modifyGradeUrl() = api("usercenter/users/{user_id}/grade")
    fun bindPhoneUrl() = api("usercenter/users/{user_id}/phone")
    fun qqPlatformUrl() = api("usercenter/users/{user_id}/platforms/qq")
    fun wxPlatformUrl() = api("usercenter/users/{user_id}/platforms/wechat")
    fun userCenterStatusUrl() = api("usercenter/users/{user_id}/status")
    fun userInfoUrl() = api("usercenter/users/{user_id}")
    val serverUrl get() = api("usercenter/login/wechat")
    fun wxBindCodeUrl() = api("usercenter/bind/wechat")
    fun thirdPlatformBindPhoneUrl() = api("usercenter/bind/phone")

    // appapi
    fun getApiUrl() = api("appapi/ads")
    fun loginRecordUrl() = api("appapi/login-records")
    fun parentLockUrl() = api("appapi/parent-lock")
    fun userApiUrl() = api("appapi/parent-lock/user")
    fun lockApiUrl() = api("appapi/parent-lock/lock")
    fun getLabelsHost() = api("appapi/faq/labels")
    fun getAppApiHost() = api("appapi/faq/feedback")

    // payment
    fun queryPayStatusUrl() = api("payment/orders/status")
    fun payCallbackUrl() = api("payment/orders/callback")
    fun apiHost() = api("payment/coupons")
    fun getConsumeHistoryUrl() = api("payment/coins/consume-history")
    fun getRechargeHistoryUrl() = api("payment/coins/recharge-history")
    fun getUserCoinAccountUrl() = api("payment/coins/account")
    fun alipayPayUrl() = api("payment/alipay/order")
    fun qqWalletPayUrl() = api("payment/qqwallet/order")
    fun wxPayUrl() = api("payment/wxpay/order")

    // go-discovery
    val taskEditionStatusUrl get() = api("go-discovery/study/edition-status")
    val studySubjectDataUrl get() = api("go-discovery/study/subject")
    val studyContentStatusUrl get() = api("go-discovery/study/content-status")
    val studyProgressUrl get() = api("go-discovery/study/progress")
    fun getTextbookListUrl() = api("go-discovery/textbooks")
    fun getReferenceBookListUrl() = api("go-discovery/learning-servers")
    fun getReferenceBookDetailUrl() = api("go-discovery/learning-servers/current")
    fun getClearCacheUrl() = api("go-discovery/study/clear")
    /**
     * Two path parameters; both {learningListId} and {contentId} must be filled, or the literal
     * braces are sent.
     */
    fun getLearningUrl() = api("go-discovery/learning/{learningListId}/{contentId}/words")
    fun vipStatusUrl() = api("go-discovery/vip/status")
    fun vipExperienceUrl() = api("go-discovery/vip/experience")
    fun spreeDiscountUrl() = api("go-discovery/codes/spree")
    fun studyCardDiscountUrl() = api("go-discovery/codes/study-card")
    fun readUploadUrl() = api("go-discovery/reading/{learningListId}/{contentId}/records")
    fun readLikeUrl() = api("go-discovery/reading/likes")
    fun readRecommendUrl() = api("go-discovery/reading/recommend")
    fun readDetailUrl() = api("go-discovery/reading/detail")
    fun serverUrl() = api("go-discovery/reading/{learningListId}/{contentId}")
    fun getReciteListUrl() = api("go-discovery/recite/{learningListId}/{contentId}")
    fun getReciteSubmitUrl() = api("go-discovery/recite/{learningListId}/{contentId}/records")
    fun preStudyUrl() = api("go-discovery/prestudy/{learningListId}/{contentId}")
    fun commitUrl() = api("go-discovery/oral-calculation/{learningListId}/{contentId}/records")
    fun practiceInfoUrl() = api("go-discovery/oral-calculation/{learningListId}/{contentId}")
    fun oftenUseBooksUrl() = api("go-discovery/books/often-used")
    fun saveWrongTopicUrl() = api("go-discovery/mistakes")
    fun modifyMistakeAnswerUrl() = api("go-discovery/mistakes/{mistakeId}")
    fun wrongBookPrintUrlApi() = api("go-discovery/mistakes/print")
    fun useProductFootprintApi() = api("go-discovery/footprints")
    fun barcodeSearchUrl() = api("go-discovery/barcode")
    fun payInfoUrl() = api("go-discovery/settlement/pay-info")
    fun preSettlementUrl() = api("go-discovery/settlement/pre")
    fun ccSourceUrl() = api("go-discovery/characters/{masteryId}")
    fun ccFilterUrl() = api("go-discovery/characters/filter")

    // discovery
    fun boughtBooksApi() = api("discovery/products/bought")
    fun collectionBooksApi() = api("discovery/products/collected")
    fun printUrlApi() = api("discovery/products/{id}/print")
    fun cancelCollectionApi() = api("discovery/products/{productId}/collection")
    fun useProductDataApi() = api("discovery/products/used")
    fun playListUrl() = api("discovery/products/{id}/medias")
    fun getVideoServerUrl() = api("discovery/products/{id}/videos")
    fun getNowPlayUrl() = api("discovery/products/{productId}/now-play/{audioId}")
    fun qrCodeParseUrl() = api("discovery/qrcode")
    fun hotSearchUrl() = api("discovery/search/hot")
    fun searchBooksUrl() = api("discovery/search")
    fun assortSearchUrl() = api("discovery/search/assort")
    fun subscribeRemindUrl() = api("discovery/products/{id}/subscription")
    fun loadChannel() = api("discovery/products/past")
    fun productInfoUrl() = api("discovery/products/{id}")
    fun getDiscoveryHost() = api("discovery/products/{id}/faq")

    // web pages
    fun webBaseUrl() = "$baseUrl/web"
    fun h5TestUrl() = web("h5-test")
    fun getHomeUrl() = web("home")
    fun getReadPageUrl() = web("reading")
    fun getUrl() = web("reading/result")
    fun getShareUrl() = web("reading/share/{readingId}")
    fun reciteWebUrl() = web("recite")
    /**
     * Three %s slots in order historyId, recordId, type; String.format with fewer arguments
     * throws.
     */
    val shareFormat get() = web("recite/share?historyId=%s&recordId=%s&type=%s")
    fun getDiscoveryUrl() = web("discovery")
    fun getWrongQuesWebUrl() = web("mistakes")
    fun allActivityUrl() = web("activities")
    fun joinedActivityUrl() = web("activities/joined")
    fun settlementPrecautionsUrl() = web("settlement/precautions")
    fun getHelpCenterUrl() = web("help")
    fun getPrivacyUrl() = web("privacy")
    fun getUserAgreementUrl() = web("agreement")
    fun vipHomePageUrl() = web("vip/home")
    fun openVipPageUrl() = web("vip/open")
    val vipCenterUrl get() = web("vip/center")
    /**
     * Another name for vipCenterUrl that reads it on every access.
     */
    val VipCenter get() = vipCenterUrl
    val vipCardUrl get() = web("vip/card")
    fun getBuyTabletVIPTipsUrl() = web("vip/tablet")
    fun getH5Url() = web("vip/characters")
    /**
     * The trailing "?" leaves a query string open, so whatever the caller appends becomes query
     * parameters.
     */
    fun medalPageUrl() = web("study/medals?")
    fun getStudyUrlTemplate() = web("study/words/{type}?")
    /**
     * Mixes a path parameter with a query parameter; both {goal} and {catalogId} are filled by
     * name.
     */
    fun studyUrlTemplate() = web("characters/{goal}?catalogId={catalogId}")
    val textPreviewUrl get() = web("study/text-preview?")
    val wordReadUrl get() = web("study/word-read?")
    val exerciseUrl get() = web("study/exercise?")
    /**
     * Path parameters followed by "?", so the query string must be appended after {productId} and
     * {catalogId} are filled.
     */
    val examinationUrl get() = web("study/examination/{productId}/{catalogId}?")
    val teacherReadUrl get() = web("study/teacher-read/{productId}/{catalogId}?")
    val homeworkCheckUrl get() = web("study/homework-check/{productId}/{catalogId}?")

    // product pages
    fun productDetailUrl() = web("products/%s")
    val productDetailUrl get() = web("products/{productId}?salesPackType={salesPackType}")
    /**
     * Returns the {name}-style property, not the %s function of the same name.
     */
    fun productPageUrl() = productDetailUrl
    val paperProductUrl get() = web("products/paper?productId=%s")
    /**
     * Returns the property of the same name, whose single %s slot is the product id.
     */
    fun paperProductUrl() = paperProductUrl
    fun thirdpartyVideoUrl() = web("products/%s/thirdparty-video")
    fun videoHistoryPlayUrl() = web("products/video-history")
    /**
     * Four %s slots in order productId, topicId, catalogId, salesPackType.
     */
    val audioTopicUrl get() = web("products/audio-topic?productId=%s&topicId=%s&catalogId=%s&salesPackType=%s")
    /**
     * The order here differs from audioTopicUrl: productId, salesPackType, videoId, then
     * catalogId.
     */
    fun getMicroLessonUrl() = web("products/micro-lesson?productId=%s&salesPackType=%s&videoId=%s&catalogId=%s")
}
