package kr.or.ralrimex

import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * The default locale's long date pattern, such as "MMMM d, y".
 */
fun getLongDatePattern(): String
= (DateFormat.getDateInstance(DateFormat.LONG) as SimpleDateFormat).toPattern()

/**
 * The long date pattern without its year and the separators around it, such as "MMMM d".
 */
fun getMonthAndDayPattern(): String
= getLongDatePattern().replace(Regex("[^dMLE]*y+[^dMLE]*"), " ").trim()
