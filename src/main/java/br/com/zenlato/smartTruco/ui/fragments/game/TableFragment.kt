/*
 * Draws the truco table: a pile of 24 face-down deck cards, a turned card, one played-card slot
 * per seat and one PlayerFragment per seat, all placed as fractions of the root view's measured
 * size. updateTable first makes the seat fragments and played-card slots match the player count,
 * then runs layoutTable through ViewUtils.runOnLayout, which sizes players and cards and places
 * players, played cards and the deck in a fixed order. playerFragments, playedCards and
 * playedCardsContainer share indices, so index i is the same seat in all three lists, and every
 * layout method relies on that. One Handler carries the delayed work (delayed turned-card
 * animation, round transition), and stopDustSprite drops all of its pending callbacks at once. The
 * animations are loaded in onAttach, so the animation methods can only run after the fragment is
 * attached.
 */
package br.com.zenlato.smartTruco.ui.fragments.game

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.engine.players.Player
import br.com.zenlato.smartTruco.animation.common.AnimationFactory
import br.com.zenlato.smartTruco.animation.common.CardAnimator
import br.com.zenlato.smartTruco.animation.common.CardShuffler
import br.com.zenlato.smartTruco.ui.view.CardLayouts
import br.com.zenlato.smartTruco.model.Anchor
import br.com.zenlato.smartTruco.persistence.preferences.Preferences
import br.com.zenlato.smartTruco.ui.view.BalloonView
import br.com.zenlato.smartTruco.ui.view.CardView
import br.com.zenlato.smartTruco.ui.view.PlayerSlide
import br.com.zenlato.smartTruco.ui.view.SpriteView
import br.com.zenlato.smartTruco.util.ViewUtils
import br.com.zenlato.smartTruco.util.ViewUtils2
import br.com.zenlato.smartTruco.util.analytics.ClickTracker
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.model.Card
import br.com.zenlato.smartTruco.engine.players.Hand
import br.com.zenlato.smartTruco.engine.players.PlayerState
import androidx.collection.CircularArray

class TableFragment : BaseFragment() {

    /**
     * Makes the dust sprite visible while its animation runs and hides it when it stops; added to
     * the sprite in setupDustSprite and removed in stopDustSprite.
     */
    inner class DustSpriteListener : SpriteView.AnimationListener {
        override fun onStop() {
            dustSprite.visibility = View.INVISIBLE
        }

        override fun onStart() {
            dustSprite.visibility = View.VISIBLE
        }
    }

    /**
     * The 24 card-back views of the deck pile, built by createDeckViews and offset one step each
     * by layoutDeck so they draw as a stacked pile.
     */
    private var deckCards = ArrayList<ImageView>()
    /**
     * One played-card view per seat; slot i belongs to playerFragments[i], and
     * resizePlayedCardViews keeps the count equal to the number of players.
     */
    private val playedCards = ArrayList<CardView>()
    /**
     * The container around each played card, at the same index; placeCardAt positions it and it
     * holds the accessibility description of that seat's played card.
     */
    private val playedCardsContainer = ArrayList<FrameLayout>()
    /**
     * One fragment per seat, in the seat order that all layout methods use: index 0 is placed at
     * the bottom of the table and refreshPlayedCards leaves it as the only face-up seat.
     */
    private val playerFragments = ArrayList<PlayerFragment>()

    /**
     * Width and height of the root view in pixels, taken in layoutTable; it stays 0 by 0 until the
     * first layout, and placeCardAt and setupLayout read it.
     */
    private var tableSize = Anchor(0, 0)

    /**
     * Loaded once in onAttach and reused for every start, so a duration set in animateTurnedCard
     * stays on the object for later calls.
     */
    private lateinit var turnedCardAnimIn: Animation
    private lateinit var turnedCardAnimOut: Animation
    private lateinit var manilhaCardAnim: Animation
    private lateinit var manilhaVibrateAnim: Animation

    /**
     * stopDustSprite calls removeCallbacksAndMessages(null) on this handler, which also cancels a
     * pending transitionToRound step or delayed turned-card animation.
     */
    private var handler = Handler()

    private var cardShuffler = CardShuffler()

    /**
     * Kept as one instance so stopDustSprite can remove the same object that setupDustSprite
     * added.
     */
    private val dustListener = DustSpriteListener()

    /**
     * Read by updateDeckPadding to choose between the left padding dimension and 0.
     */
    private var deckPaddingEnabled = true

    /**
     * Set only by enablePlayers and never set back to false here; resizePlayerFragments reads it
     * so seats created later are registered too.
     */
    private var playersActive: Boolean = false

    // The views of fragment_table, looked up in the fragment's view.
    private val rootView: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.rootView)!!
    /**
     * The JVM getter name is changed because the default name for this property's getter would
     * collide with the public getDeckContainer() method below.
     */
    @get:JvmName("deckContainerView")
    private val deckContainer: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.deckContainer)!!
    /**
     * Each of these getters runs findViewById on every access, and the !! throws when the fragment
     * has no view, for example after onDestroyView.
     */
    private val turnedCard: CardView get() = view!!.findViewById<CardView>(R.id.turnedCard)!!
    private val cardsContainer: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.cardsContainer)!!
    private val playersContainer: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.playersContainer)!!
    private val dustSprite: SpriteView get() = view!!.findViewById<SpriteView>(R.id.dustSprite)!!
    private val handIndicator: ImageView get() = view!!.findViewById<ImageView>(R.id.handIndicator)!!

    /**
     * Needs the Context, which is why the animations are loaded here and not at construction.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        turnedCardAnimIn = AnimationUtils.loadAnimation(context, R.anim.turned_card_in)
        turnedCardAnimOut = AnimationUtils.loadAnimation(context, R.anim.turned_card_out)
        manilhaVibrateAnim = AnimationUtils.loadAnimation(activity, R.anim.manilha_vibrate_screen)
        manilhaCardAnim = AnimationUtils.loadAnimation(activity, R.anim.manilha_card)
    }

    /**
     * Inflated with attachToRoot false because the fragment framework adds the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_table, container, false)

    /**
     * setupDustSprite hands layoutTable to runOnLayout and registers the dust listener;
     * createDeckViews then fills the deck that layoutTable sizes and offsets; the turned card and
     * dust sprite start hidden until they are animated in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupDustSprite()
        createDeckViews()

        hideInitialViews()
    }

    /**
     * The turned card is refreshed first because updateDeckDescription quotes its content
     * description.
     */
    override fun onRestoreState() {
        super.onRestoreState()
        turnedCard.refresh()
        updateDeckDescription()
    }

    /**
     * Applies the flag at once; layoutTable applies it again on each full layout.
     */
    fun setDeckPaddingEnabled(enabled: Boolean) {
        deckPaddingEnabled = enabled
        updateDeckPadding()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onPlayerStateChanged(state: PlayerState) {
    }

    /**
     * For example going from 4 to 2 players removes the last two seats and slots, then the
     * two-player layouts run once the root view has a measured size, since every position is a
     * fraction of that size.
     */
    fun updateTable(numPlayers: Int) {
        resizePlayerFragments(numPlayers)
        resizePlayedCardViews(numPlayers)

        ViewUtils.runOnLayout(rootView) {
            layoutTable()
        }
    }

    /**
     * Delegates the pile animation of all deck views to CardShuffler for the given duration.
     */
    fun shuffleDeck(duration: Long) {
        cardShuffler.shuffle(deckCards, duration)
    }

    /**
     * With animate false the shared animation is run with duration 0, so the card jumps straight
     * to its end state; only animated reveals are tracked.
     */
    fun animateTurnedCard(animate: Boolean) {
        turnedCardAnimIn.duration = (if (animate) 500 else 0).toLong()
        turnedCard.startAnimation(turnedCardAnimIn)

        if (animate) {
            ClickTracker.getInstance().trackTurnedCard()
        }
    }

    /**
     * Runs on the shared handler, so stopDustSprite cancels it if it has not fired yet.
     */
    fun animateTurnedCardDelayed(animate: Boolean, delayMillis: Long) {
        handler.postDelayed({
            animateTurnedCard(animate)
        }, delayMillis)
    }

    /**
     * The deck's description includes the turned card's description, so it is rebuilt after each
     * new card.
     */
    fun setTurnedCard(card: Card) {
        turnedCard.card = card
        updateDeckDescription()
    }

    fun getDeckContainer(): FrameLayout = deckContainer!!

    /**
     * Matches seats by hand id rather than by equals as indexOfPlayer does; throws
     * RuntimeException naming the id when no seat holds that hand.
     */
    fun getPlayerFragment(player: Hand): PlayerFragment {
        playerFragments
                .firstOrNull { it.hand.id == player.id }
                ?.let {
                    return it
                }
                ?: throw RuntimeException("Player view of player " + player.id
                        + " not found in TableFragment.getPlayerFragment()")
    }

    /**
     * Returns the live list, so changes made by a caller change the table's seats.
     */
    fun getPlayerFragments(): ArrayList<PlayerFragment> {
        return playerFragments
    }

    fun getTurnedCardView(): CardView = turnedCard!!

    // Turns face up up to count face-down cards of the seats' hands, seat by seat in dealing
    // order.
    fun revealCards(count: Int) {
        // Slots with no card and face-up cards are skipped without using up the count; for example
        // count 3 with two face-down cards at seat 0 and three at seat 1 flips both of seat 0 and
        // the first of seat 1, and count 0 or less flips nothing.
        var left = count
        for (p in playerFragments) {
            for (c in p.activeCardViews) {
                if (left <= 0) return
                if (c.card != null && c.isFaceDown) {
                    c.setFaceDown(false)
                    left--
                }
            }
        }
    }

    /**
     * Registers every current seat; fragments created later are registered in
     * resizePlayerFragments because playersActive stays true.
     */
    fun enablePlayers() {
        playersActive = true
        playerFragments.forEach(PlayerFragment::registerFragment)
    }

    /**
     * Returns how long the caller should wait; without animation it clears whatever animation the
     * turned card is running and returns 0.
     */
    fun animateTurnedCardOut(animate: Boolean): Long {
        return if (animate) {
            turnedCard.startAnimation(turnedCardAnimOut)
            turnedCardAnimOut.duration
        } else {
            turnedCard.clearAnimation()
            0
        }
    }

    /**
     * Places the indicator just right of the user's seat and 28% down its height: a seat view at x
     * 100, width 200 with space_5 of 10 px gives left 310, and y 500, height 100 gives top 528.
     * Throws if no seat is the user's or that fragment has no view yet.
     */
    fun showHandIndicator() {
        val userPlayerView = getUserPlayerFragment().view!!
        val spaceInPx = resources.getDimension(R.dimen.space_5)
        val leftPos = (userPlayerView.x + userPlayerView.width + spaceInPx).toInt()
        val topPosition = (userPlayerView.y + userPlayerView.height * .28f).toInt()
        ViewUtils2.setMargins(handIndicator, leftPos, topPosition, 0, 0)

        val indicatorAnim = AnimationUtils.loadAnimation(activity, R.anim.hand_indicator)
        handIndicator.startAnimation(indicatorAnim)
    }

    /**
     * After this the dust listener no longer drives the sprite's visibility, and every pending
     * task on the handler is dropped.
     */
    fun stopDustSprite() {
        dustSprite.removeListener(dustListener)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The hand must be seated at this table, since its index is used directly on the slot lists.
     * An old animation on the slot is cleared before the new card is shown; with feedback, the
     * manilha effect runs only when animating and the preference is on, otherwise only a
     * played-card event is tracked.
     */
    fun playCard(playerControl: Player, card: Card, animate: Boolean, withFeedback: Boolean) {
        val playerIndex = indexOfPlayer(playerControl.hand)
        playedCards[playerIndex].clearAnimation()
        playedCards[playerIndex].card = card
        playedCards[playerIndex].visibility = View.VISIBLE
        updatePlayedCardDescription(playerControl, playerIndex)

        if (withFeedback) {
            if (animate && Preferences.isManilhaAnimationOn) {
                startManilhaAnimation(playedCards[playerIndex])
            } else {
                ClickTracker.getInstance().trackCardPlayed()
            }
        }
    }

    /**
     * Hides each visible played card and, when isValidProgressionState holds, animates it toward
     * the turned card; the flag passed says whether that slot's seat hand is in
     * playersWithHighestCard. Returns the longest duration, so durations 300 and 450 give 450, and
     * no visible card gives 0. Every slot's description is cleared, visible or not.
     */
    fun collectCardsToWinner(playersWithHighestCard: List<Hand>): Long {
        var duration: Long = 0
        for (i in playedCards.indices) {
            if (playedCards[i].visibility == View.VISIBLE) {
                playedCards[i].visibility = View.INVISIBLE
                if (isValidProgressionState) {
                    val winner = playerFragments[i].hand
                    duration = Math.max(duration,
                            CardAnimator.collectCard(playedCards[i], turnedCard, 0,
                                    playersWithHighestCard.contains(winner)))
                }
            }
            playedCardsContainer[i].contentDescription = ""
        }
        return duration
    }

    //***********************************************
    // Hand progression/transition
    //***********************************************
    fun transitionToRound(numPlayers: Int) {
        playersContainer.startAnimation(AnimationFactory.fade(500, 0, true))

        handler.postDelayed({
            refreshPlayedCards(numPlayers)
            playersContainer.startAnimation(AnimationFactory.fade(500, 0, false))
        }, 500)
    }

    //***********************************************
    // Private
    //***********************************************
    private fun layoutTable() {
        tableSize = Anchor(rootView.width, rootView.height)
        resizePlayers()
        layoutPlayers()
        resizeCards()
        layoutPlayedCards()
        updateDeckPadding()
        layoutDeck()
    }

    /**
     * manilhaCardAnim is shared and an Animation holds one listener, so each call replaces the
     * previous listener. When the card animation ends it tracks the manilha, shakes the fragment's
     * parent view, moves the dust sprite over this card and starts it.
     */
    private fun startManilhaAnimation(card: CardView) {
        card.startAnimation(manilhaCardAnim)
        manilhaCardAnim.setAnimationListener(object : CardAnimator.AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                ClickTracker.getInstance().trackManilha()
                (view!!.parent as View).startAnimation(manilhaVibrateAnim)
                moveDustToCard(card)
                dustSprite.startAnimation()
            }
        })
    }

    /**
     * Card i is shifted right by i times stepX and up by i times stepY, both scaled by card
     * height. With a height of 200 px, stepX is 0.6 and stepY -0.9, card 10 gets margins 6 and -9,
     * and 24 cards give top padding 21 and right padding 14 so the pile stays inside the
     * container.
     */
    private fun layoutDeck() {
        val cardScale = CardLayouts.getCardHeight(activity)
        val stepX = 0.003f * cardScale
        val stepY = -0.0045f * cardScale

        for (i in deckCards.indices) {
            ViewUtils2.setMargins(deckCards[i], (i * stepX).toInt(), (i * stepY).toInt(), 0, 0)
        }
        val marginTop = (-stepY * deckCards.size).toInt()
        val marginRight = (stepX * deckCards.size).toInt()

        deckContainer.setPadding(deckContainer.paddingLeft, marginTop, marginRight, 0)
    }

    /**
     * Builds 24 views (0..23 inclusive); the list is cleared but existing container children are
     * not removed, and onViewCreated is its only caller here.
     */
    private fun createDeckViews() {
        deckCards.clear()
        for (i in 0..23) {
            val card = ImageView(context)

            card.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            card.adjustViewBounds = true
            card.scaleType = ImageView.ScaleType.FIT_CENTER
            card.setImageResource(R.drawable.game_card_back)

            deckContainer.addView(card)
            deckCards.add(card)
        }

    }

    /**
     * Linear search by equals; returns -1 when the hand is not seated.
     */
    private fun indexOfPlayer(player: Hand): Int {
        val numPlayers = playerFragments.size
        for (i in 0 until numPlayers) {
            if (playerFragments[i].hand == player) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the first seat whose hand is the user's; throws RuntimeException when there is none.
     */
    private fun getUserPlayerFragment(): PlayerFragment {
        for (p in playerFragments) {
            if (p.hand.isUser) {
                return p
            }
        }
        throw RuntimeException("User player view not found in TableFragment.getUserPlayerFragment()")
    }

    /**
     * Makes the dust sprite a square 2.5 times the card width, centred on the card, in the sprite
     * parent's coordinates. A card at 400,600 sized 100 by 150 with the parent at 0,50 gives side
     * 250, posX 400+50-125 = 325 and posY 600+75-125-50 = 500; TOP or START gravity makes the
     * margins count from the parent's top-start corner.
     */
    private fun moveDustToCard(cardView: CardView) {
        val pos = ViewUtils.getPosition(cardView)
        val parentPos = ViewUtils.getPosition(dustSprite.parent as View)
        val sideForDustSuit = (cardView.width * 2.5f).toInt()
        val posX = pos.x + cardView.width / 2 - sideForDustSuit / 2 - parentPos.x
        val posY = pos.y + cardView.height / 2 - sideForDustSuit / 2 - parentPos.y
        ViewUtils2.setSize(dustSprite, sideForDustSuit, sideForDustSuit)
        ViewUtils2.setMarginsWithGravity(dustSprite, posX, posY, 0, 0, Gravity.TOP or Gravity.START)
    }

    //***********************************************
    // Layout played cards
    //***********************************************
    private fun layoutFourPlayedCardsLtr() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.7f)
        placeCardAt(playedCardsContainer[1], 0.75f, 0.51f)
        placeCardAt(playedCardsContainer[2], 0.5f, 0.29f)
        placeCardAt(playedCardsContainer[3], 0.25f, 0.51f)
    }

    /**
     * Same seat order as the left-to-right version, with the side slots moved nearer the centre
     * (0.69 and 0.31).
     */
    private fun layoutFourPlayedCardsRtl() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.70f)
        placeCardAt(playedCardsContainer[1], 0.69f, 0.51f)
        placeCardAt(playedCardsContainer[2], 0.5f, 0.30f)
        placeCardAt(playedCardsContainer[3], 0.31f, 0.51f)
    }

    /**
     * Seat 0 at the bottom, 1 at the right edge, 2 at the top, 3 at the left edge; only the right
     * seat uses Side.LEFT, a LEFT_TOP balloon and the RIGHT_TO_LEFT dialog anchor.
     */
    private fun layoutFourPlayersLtr() {
        playerFragments[0].setupLayout(tableSize, 0.475f, 0.89f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.940f, 0.50f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[2].setupLayout(tableSize, 0.475f, 0.08f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[3].setupLayout(tableSize, 0.060f, 0.50f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Same seat order as the left-to-right version, with side seats moved inward to 0.895 and
     * 0.105 and the bottom seat using EXPANDED_TOP at 0.92.
     */
    private fun layoutFourPlayersRtl() {
        playerFragments[0].setupLayout(tableSize, 0.5f, 0.92f, PlayerFragment.CardsPosition.EXPANDED_TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.895f, 0.5f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[2].setupLayout(tableSize, 0.5f, 0.08f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[3].setupLayout(tableSize, 0.105f, 0.5f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Slots 0 to 5 go bottom, lower right, upper right, top, upper left, lower left, matching
     * layoutSixPlayersLtr.
     */
    private fun layoutSixPlayedCardsLtr() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.7f)
        placeCardAt(playedCardsContainer[1], 0.75f, 0.63f)
        placeCardAt(playedCardsContainer[2], 0.75f, 0.37f)
        placeCardAt(playedCardsContainer[3], 0.5f, 0.29f)
        placeCardAt(playedCardsContainer[4], 0.25f, 0.37f)
        placeCardAt(playedCardsContainer[5], 0.25f, 0.63f)
    }

    private fun layoutSixPlayedCardsRtl() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.7f)
        placeCardAt(playedCardsContainer[1], 0.69f, 0.63f)
        placeCardAt(playedCardsContainer[2], 0.69f, 0.35f)
        placeCardAt(playedCardsContainer[3], 0.5f, 0.3f)
        placeCardAt(playedCardsContainer[4], 0.31f, 0.35f)
        placeCardAt(playedCardsContainer[5], 0.31f, 0.63f)
    }

    /**
     * Seats follow the same order as the six played-card slots; the two right-edge seats take the
     * LEFT side and the RIGHT_TO_LEFT anchor.
     */
    private fun layoutSixPlayersLtr() {
        playerFragments[0].setupLayout(tableSize, 0.475f, 0.89f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.940f, 0.64f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[2].setupLayout(tableSize, 0.940f, 0.36f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[3].setupLayout(tableSize, 0.475f, 0.08f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[4].setupLayout(tableSize, 0.060f, 0.36f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[5].setupLayout(tableSize, 0.060f, 0.64f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Right-to-left variant with side seats moved inward and their heights spread to 0.65 and
     * 0.33.
     */
    private fun layoutSixPlayersRtl() {
        playerFragments[0].setupLayout(tableSize, 0.5f, 0.92f, PlayerFragment.CardsPosition.EXPANDED_TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.895f, 0.65f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[2].setupLayout(tableSize, 0.895f, 0.33f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.LEFT, BalloonView.BalloonPosition.LEFT_TOP, PlayerSlide.ProfileDialogAnchor.RIGHT_TO_LEFT)
        playerFragments[3].setupLayout(tableSize, 0.5f, 0.08f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[4].setupLayout(tableSize, 0.105f, 0.33f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[5].setupLayout(tableSize, 0.105f, 0.65f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Two slots, bottom and top, in front of the two seats of layoutTwoPlayersLtr.
     */
    private fun layoutTwoPlayedCardsLtr() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.7f)
        placeCardAt(playedCardsContainer[1], 0.5f, 0.29f)

    }

    private fun layoutTwoPlayedCardsRtl() {
        placeCardAt(playedCardsContainer[0], 0.5f, 0.7f)
        placeCardAt(playedCardsContainer[1], 0.5f, 0.3f)
    }

    /**
     * Bottom and top seats only; both use EXPANDED_LEFT cards, differing in balloon position.
     */
    private fun layoutTwoPlayersLtr() {
        playerFragments[0].setupLayout(tableSize, 0.475f, 0.89f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.475f, 0.08f, PlayerFragment.CardsPosition.EXPANDED_LEFT, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Right-to-left variant: only the bottom seat fans its cards with EXPANDED_TOP.
     */
    private fun layoutTwoPlayersRtl() {
        playerFragments[0].setupLayout(tableSize, 0.5f, 0.92f, PlayerFragment.CardsPosition.EXPANDED_TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_TOP, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
        playerFragments[1].setupLayout(tableSize, 0.5f, 0.08f, PlayerFragment.CardsPosition.TOP, PlayerFragment.Side.RIGHT, BalloonView.BalloonPosition.RIGHT_BOTTOM, PlayerSlide.ProfileDialogAnchor.LEFT_TO_RIGHT)
    }

    /**
     * Requires at least one seat, since seat 0 is set face up afterwards. Each seat fragment is
     * handed to the player at the same index after the rotation, its slot shows that player's
     * played card or is hidden when there is none, and every seat but 0 is set face down.
     */
    private fun refreshPlayedCards(numPlayers: Int) {
        val players = CircularArray<Player>()
        for (p in playerFragments) {
            players.addLast(p.player)
        }
        // Rotate the players so each one is shown at its new seat
        for (i in 0 until numPlayers) {
            players.addLast(players.popFirst())
        }

        for (i in playerFragments.indices) {
            val player = players.get(i)
            player.setPlayerFragment(playerFragments[i])

            val card = player.hand.playedCard

            if (card != null) {
                playedCards[i].card = card
                playedCards[i].visibility = View.VISIBLE
            } else {
                playedCards[i].visibility = View.INVISIBLE
            }
        }
        playerFragments[0].setFaceDown(false)
        for (i in 1 until playerFragments.size) {
            playerFragments[i].setFaceDown(true)
        }
    }

    /**
     * Every played card, the turned card and each deck card get the same pixel height from
     * CardLayouts, with width left to wrap the content.
     */
    private fun resizeCards() {
        val cardHeightPx = CardLayouts.getCardHeight(activity)

        for (v in playedCards) {
            ViewUtils2.setSize(v, FrameLayout.LayoutParams.WRAP_CONTENT, cardHeightPx)
        }
        ViewUtils2.setSize(turnedCard, FrameLayout.LayoutParams.WRAP_CONTENT, cardHeightPx)

        for (v in deckCards) {
            ViewUtils2.setSize(v, FrameLayout.LayoutParams.WRAP_CONTENT, cardHeightPx)
        }
    }

    /**
     * Picks the layout from the slot count; counts other than 2, 4 or 6 leave the slots where they
     * were.
     */
    private fun layoutPlayedCards() {
        if (playedCards.size == 2) {
            if (ViewUtils.isRtl()) {
                layoutTwoPlayedCardsRtl()
            } else {
                layoutTwoPlayedCardsLtr()
            }
        } else if (playedCards.size == 4) {
            if (ViewUtils.isRtl()) {
                layoutFourPlayedCardsRtl()
            } else {
                layoutFourPlayedCardsLtr()
            }
        } else if (playedCards.size == 6) {
            if (ViewUtils.isRtl()) {
                layoutSixPlayedCardsRtl()
            } else {
                layoutSixPlayedCardsLtr()
            }
        }
    }

    private fun updateDeckDescription() {
        deckContainer.contentDescription = getString(
                R.string.turned_card_description,
                turnedCard.contentDescription)
    }

    /**
     * Sets only the left padding and zeroes top, right and bottom, so layoutDeck must run after
     * it.
     */
    private fun updateDeckPadding() {
        val horizontalPadding = resources.getDimension(R.dimen.game_fragment_deck_padding_left).toInt()
        val padding = if (deckPaddingEnabled) horizontalPadding else 0
        deckContainer.setPadding(padding, 0, 0, 0)
    }

    /**
     * Also hands layoutTable to runOnLayout, so the table gets a layout when the view is created,
     * before any updateTable call.
     */
    private fun setupDustSprite() {
        ViewUtils.runOnLayout(rootView) {
            layoutTable()
        }
        dustSprite.addListener(dustListener)
    }

    /**
     * Hidden until animateTurnedCard and the dust listener make them visible.
     */
    private fun hideInitialViews() {
        turnedCard.visibility = View.INVISIBLE
        dustSprite.visibility = View.INVISIBLE
    }

    /**
     * A face-down card gets a description naming only the player, so it does not include the
     * card's own description; a face-up card adds it.
     */
    private fun updatePlayedCardDescription(player: Player, cardIndex: Int) {
        val cardDescription: String
        val playerName = player.name
        cardDescription = if (playedCards[cardIndex].card.isFaceDown) {
            getString(R.string.played_card_face_down_description, playerName)
        } else {
            getString(R.string.played_card_description, playerName, playedCards[cardIndex].contentDescription)
        }
        playedCardsContainer[cardIndex].contentDescription = cardDescription
    }

    /**
     * Trims slots from the end or inflates new ones from layout_played_card until the count equals
     * numPlayers, so 6 to 4 removes slots 5 and 4; afterwards every slot is hidden.
     */
    private fun resizePlayedCardViews(numPlayers: Int) {
        val inflater = LayoutInflater.from(activity)

        while (numPlayers < playedCardsContainer.size) {
            cardsContainer.removeView(playedCardsContainer.last())
            playedCards.remove(playedCards.last())
            playedCardsContainer.remove(playedCardsContainer.last())
        }

        while (numPlayers > playedCardsContainer.size) {
            val cardContainer = inflater.inflate(R.layout.layout_played_card,
                    cardsContainer, false) as FrameLayout
            val cardView = cardContainer.findViewById<View>(R.id.played_card) as CardView

            cardsContainer.addView(cardContainer)
            playedCards.add(cardView)
            playedCardsContainer.add(cardContainer)
        }

        for (c in playedCards)
            c.visibility = View.INVISIBLE
    }

    /**
     * Seats are removed from the end so the remaining ones keep their indices, and all changes go
     * in one transaction. commit only schedules it, so new fragments have no view yet when this
     * returns.
     */
    private fun resizePlayerFragments(numPlayers: Int) {
        val ft = activity!!.supportFragmentManager.beginTransaction()

        // Remove extra fragments
        while (numPlayers < playerFragments.size) {
            ft.remove(playerFragments.last())
            playerFragments.remove(playerFragments.last())
        }

        // Insert missing fragments
        while (numPlayers > playerFragments.size) {
            val playerView = PlayerFragment()
            playerFragments.add(playerView)
            ft.add(R.id.playersContainer, playerView)
        }

        ft.commit()

        // Keep every player active once players have been enabled
        for (pf in playerFragments) {
            if (playersActive)
                pf.registerFragment()
        }
    }

    /**
     * player_height is read as a raw float and multiplied by table height, so a value of 0.2 on a
     * 1000 px table scales each seat to 200 px.
     */
    private fun resizePlayers() {
        val playerHeightPercentage = TypedValue()
        resources.getValue(R.dimen.player_height, playerHeightPercentage, true)
        val playerHeightPx = playerHeightPercentage.float * tableSize.y.toFloat()

        for (p in playerFragments) {
            p.setLayoutScale(playerHeightPx)
        }
    }

    /**
     * Compares the seat count with the NumberOfPlayers values; any other count leaves the seats
     * unplaced.
     */
    private fun layoutPlayers() {
        if (playerFragments.size == NumberOfPlayers.TWO.intValue()) {
            if (ViewUtils.isRtl()) {
                layoutTwoPlayersRtl()
            } else {
                layoutTwoPlayersLtr()
            }
        } else if (playerFragments.size == NumberOfPlayers.FOUR.intValue()) {
            if (ViewUtils.isRtl()) {
                layoutFourPlayersRtl()
            } else {
                layoutFourPlayersLtr()
            }
        } else if (playerFragments.size == NumberOfPlayers.SIX.intValue()) {
            if (ViewUtils.isRtl()) {
                layoutSixPlayersRtl()
            } else {
                layoutSixPlayersLtr()
            }
        }
    }

    /**
     * Passes the fractions with the stored tableSize to ViewUtils2.placeAt, so it depends on
     * layoutTable having set that size first.
     */
    private fun placeCardAt(child: View, fractionX: Float, fractionY: Float) {
        ViewUtils2.placeAt(child, tableSize, fractionX, fractionY)
    }
}
