/*
 * Holds a tab's fixed id together with its editable name and URL.
 */
package com.mx.welrorio.data

data class TabEntityItem(val id:Int,var name:String,var url:String)
