package br.com.zenlato.smartTruco.model

/** Class that aggregates all
 *
 * USER RELATED INFO FOR THE SURVEY FEATURE */

data class SurveyInfo(
    var userId: String = "",
    var uploaded: Boolean = false,
    var downloaded: Boolean = false,
    var lastShowTime: Long = 0,
    var showAmount: Int = 0, // amount of times user has seen the survey
    var playedGames: Int = 0,
    var responseId: Long? = null
)
