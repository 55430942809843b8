/*
 * Wraps a possibly null OnlineBookBean, so anything reading book must handle null.
 */
package chapter

import com.midero.homeschool.main.bean.OnlineBookBean

class OnlineBookHolder(val book: OnlineBookBean?)
