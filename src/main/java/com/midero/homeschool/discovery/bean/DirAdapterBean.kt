package com.midero.homeschool.discovery.bean

/**
 * 目录适配器所需的数据类
 *
 * @param type 数据的类型
 * @param dirName 目录名称
 * @param dirId 目录Id
 * @param isSelected 是否选择
 *
 * */
class DirAdapterBean(var type: Int, var dirId: String, var dirName: String, var isSelected:Boolean,var bought :Boolean, var offline:Boolean) {
}
