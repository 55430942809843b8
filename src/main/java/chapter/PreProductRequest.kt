/*
 * Built from one PreProductBean and exposes no properties or methods of its own.
 */
package chapter

import com.midero.homeschool.user.bean.PreProductBean

class PreProductRequest(productBean: PreProductBean )
