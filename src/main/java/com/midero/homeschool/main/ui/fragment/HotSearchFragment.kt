/*
 * Shows hot search words as tappable chips in a FlexboxLayout and posts the tapped word as a
 * WordHolder event. onDelayedLayout calls reloadHotWords, which on an io thread first starts a
 * cache read, then fetches the words over HTTP and saves the response data under
 * KEY_SEARCH_HOT_WORD. It then reads the cache again on the main thread. Each cache read parses
 * the words field of the stored JSON into hotWords and posts a redraw to the handler, so cached
 * words appear first and fresh ones replace them.
 */
package com.midero.homeschool.main.ui.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.binding.HotSearchBinding
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import chapter.WordHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.os.Bundle

class HotSearchFragment : BaseFragment() {
    /**
     * Stays null until a non-empty cached string is parsed; renderHotWords adds no chips while it
     * is null.
     */
    var hotWords: List<String>? = null
    lateinit var binding: HotSearchBinding
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HotSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * 先从缓存里面读取热词
     */
    private fun loadHotWords() {
        // The empty string is a dummy emission that only moves the read onto the io scheduler;
        // readCachedWords ignores it.
        Observable.just("").map {
            readCachedWords(it)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
            onCachedWordsLoaded(it)
        }
    }

    private fun readCachedWords(s: String): String {
        return KeyValueStore.loadString(context!!, "KEY_SEARCH_HOT_WORD", "")
    }

    private fun onCachedWordsLoaded(words: String) {
        // An empty value is the default for a missing key, so the words are left unchanged when
        // nothing was cached yet.
        if (!TextUtils.isEmpty(words)) {
            hotWords = JsonHelper.fromJsonFieldToList(
                "words",
                words,
                object : TypeToken<ArrayList<String>>() {})

            refreshWordViews()
        }
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        reloadHotWords()
    }

    private fun retryLoad(s: String) {
        // 加载热词
        loadHotWords()
    }

    private fun fetchHotWords(): Boolean {
        val activity = this.activity!!
        val url = AppConfig.hotSearchUrl()
        val hs = HttpRequester.RequestBuilder(activity, url).setService("discovery")
            .setMethod(1)
        // execute returns the response directly, so it blocks; it runs on the io thread because
        // reloadHotWords subscribes on Schedulers.io().
        val jsonResult = hs.execute()
        val entity = NetResultEntity.parse(jsonResult)
        // The whole data string is stored. The Boolean result goes to onHotWordsFetched, which
        // ignores it.
        return KeyValueStore.saveString(
            context!!,
            "KEY_SEARCH_HOT_WORD",
            entity.dataAsString
        )
    }

    fun reloadHotWords() {
        Observable.just("").map {
            retryLoad(it)
        }.map {
            fetchHotWords()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { onHotWordsFetched(it) }
    }

    private fun onHotWordsFetched(success: Boolean) {
        loadHotWords()
    }

    private fun refreshWordViews() {
        this.handler.post {
            this.renderHotWords()
        }
    }

    private fun renderHotWords() {
        // The layout is cleared first so that repeated renders do not stack duplicate chips.
        binding.hotWordLayout.removeAllViews()
        hotWords?.iterator()?.forEach {
            this.addWordView(binding.hotWordLayout, it)
        }
    }

    private fun addWordView(view: FlexboxLayout, word: String) {
        val textView = TextView(baseActivity)
        textView.setBackgroundResource(R.drawable.bg_hotword)
        textView.gravity = Gravity.CENTER
        val padding = dpToPx(baseActivity, 9.0f)
        textView.setPadding(padding, padding, padding, padding)
        textView.text = word
        textView.setTextColor(resources.getColor(R.color.font_color_tertiary))
        // -2 is WRAP_CONTENT for both width and height.
        view.addView(textView, ViewGroup.LayoutParams(-2, -2))
        // The tag carries the word to onWordClick.
        textView.tag = word
        textView.setOnClickListener {
            this@HotSearchFragment.onWordClick(it)
        }
    }

    private fun onWordClick(view: View) {
        val word = view.tag as String
        EventBusHelper.postEvent(WordHolder(word))
    }
}
