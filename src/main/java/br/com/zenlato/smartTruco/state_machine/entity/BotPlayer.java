/*
 * Decides the moves of a computer-controlled Truco player: which card to play, whether to call
 * truco, whether to hide a card, and how to answer a truco call or a mão de onze offer. play() and
 * makeTrucoResponse() branch on mão de ferro, on whether there are two players, and on the round
 * counter (1 to 3), then run rule trees. Those trees classify the hand with GameUtils against the
 * turned card and read the partner's and adversaries' played cards through the Game singleton.
 * Random percentage tests make most outcomes probabilistic. Results are left in fields for the
 * caller: mCardToPlay, mPlayHidden, and mTrucoDecision set to CALL when the bot calls truco.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.statemachine.core.Telegram;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class represents the state machine bot player.
 */
public class BotPlayer extends Player {

    /**
     * Single source of randomness for random plays, truco calls, truco and mão de onze answers,
     * and hiding. Every draw is nextInt(100) + 1, which falls in 1..100, except the uniform card
     * index picked in mão de ferro.
     */
    private Random mRandom = new Random();
    /**
     * Output of play(): the chosen card. It is null when the bot called truco instead, when the
     * round counter is outside 1..3, or when the chosen picker found no matching card.
     */
    private Card mCardToPlay;
    /**
     * Output of play() telling the caller to put mCardToPlay down face down. play() never clears
     * it, so it keeps its last value until a branch below or setPlayHidden writes it.
     */
    private boolean mPlayHidden;
    /**
     * Set by makeTrucoResponse when its answer is ACCEPT. While it is true, canIAskForTruco
     * returns false. play() clears it after choosing, so an acceptance blocks a call only during
     * the next play.
     */
    private boolean mTrucoWasAcceptOnCallTruco;
    /**
     * First-round outcome, written only through the setters. didIWinTheFirstRound treats a draw as
     * not won, even when this flag is also true.
     */
    private boolean mFirstRoundWon = false;
    private boolean mFirstRoundDraw = false;

    public BotPlayer(int position, Team team, PlayerProfile player) {
        super(position, team, player);
    }

    @Override
    public boolean handleMessage(Telegram telegram) {

        // END_GAME is handled only in online games: the bot declines the rematch on both
        // the UI path and the network path, so the other players are not left waiting on it. The
        // message is still passed to the base class afterwards.
        if (telegram.getMsgType() == TypeOfMessage.END_GAME &&
                Game.getInstance().isOnline()) {
            Game onlineGame = Game.getInstance();

            // Handle this situation as if the player has declined the rematch
            onlineGame.handleUIRematchGameDecision(this, false);
            onlineGame.handleNetworkRematchDecision(getPlayerProfile().getName(), false);
        }

        // The return value comes from the base class for every message type, END_GAME included,
        // after the rematch refusal above.
        return super.handleMessage(telegram);
    }

    /**
     * Read after play(). A null result while mTrucoDecision is CALL means the bot chose to call
     * truco rather than play a card.
     */
    public Card getCardToPlay() {
        return mCardToPlay;
    }

    /**
     * Check if the next play is hidden
     *
     * @return true if play Hidden, false otherwise
     */
    public boolean isPlayHidden() {
        return mPlayHidden;
    }

    /**
     * Sets the flag informing if the next play will be Hidden
     *
     * @param playHidden set to true if the next play will be hidden,
     *                   set to false otherwise.
     */
    public void setPlayHidden(boolean playHidden) {
        this.mPlayHidden = playHidden;
    }

    /**
     * Set the flag indicating when the bot player won the first
     * round of the current match.
     *
     * @param win true if the bot won and false otherwise
     */
    public void setFirstRoundWon(boolean win) {
        this.mFirstRoundWon = win;
    }

    /**
     * Set the flag indicating when the bot player draw on the first
     * round of the current match.
     *
     * @param draw true if the bot draw and false otherwise
     */
    public void setFirstRoundDraw(boolean draw) {
        this.mFirstRoundDraw = draw;
    }

    /**
     * This method define logic to bot player make a move (play his card).
     */
    public void play() {

        // Cleared first so that a branch that calls askForTruco, or a round counter outside 1..3,
        // leaves no card from the previous play behind.
        mCardToPlay = null;

        // In mão de ferro the bot skips every rule tree and picks a uniformly random card from its
        // hand. canIAskForTruco would also refuse truco in this mode.
        if (Game.getInstance().getMatch().isMaoDeFerro()) {
            playRandomCard();
            mTrucoWasAcceptOnCallTruco = false;
            return;
        }

        // Exactly two players use the two-player trees. Any other count uses the four-player
        // trees, which read the partner through Game.getMyPartner.
        if (Game.getInstance().getNumberOfPlayers() == 2) {
            switch (Game.getInstance().getRound().getRoundCounter()) {
                case 1:
                    playCardInRoundOneTwoPlayers();
                    break;
                case 2:
                    playCardInRoundTwoTwoPlayers();
                    break;
                case 3:
                    playCardInRoundThreeTwoPlayers();
                    break;
                default:
                    break;
            }
        } else {
            switch (Game.getInstance().getRound().getRoundCounter()) {
                case 1:
                    playCardInRoundOneFourPlayers();
                    break;
                case 2:
                    playCardInRoundTwoFourPlayers();
                    break;
                case 3:
                    playCardInRoundThreeFourPlayers();
                    break;
                default:
                    break;
            }
        }

        // Clearing the flag here means an acceptance recorded by makeTrucoResponse blocks a truco
        // call only for this single play.
        mTrucoWasAcceptOnCallTruco = false;
    }

    /**
     * Answers an adversary's truco call using the same dispatch as play(). These trees pass true
     * to the hand counters, so the card already on the table counts toward hand strength. A round
     * counter outside 1..3 yields FOLD.
     */
    public TrucoResponse makeTrucoResponse() {

        TrucoResponse response;
        if (Game.getInstance().getNumberOfPlayers() == 2) {
            switch (Game.getInstance().getRound().getRoundCounter()) {
                case 1:
                    response = getTrucoResponseRoundOneTwoPlayers();
                    break;
                case 2:
                    response = getTrucoResponseRoundTwoTwoPlayers();
                    break;
                case 3:
                    response = getTrucoResponseRoundThreeTwoPlayers();
                    break;
                default:
                    response = TrucoResponse.FOLD;
                    break;
            }
        } else {
            switch (Game.getInstance().getRound().getRoundCounter()) {
                case 1:
                    response = getTrucoResponseRoundOneFourPlayers();
                    break;
                case 2:
                    response = getTrucoResponseRoundTwoFourPlayers();
                    break;
                case 3:
                    response = getTrucoResponseRoundThreeFourPlayers();
                    break;
                default:
                    response = TrucoResponse.FOLD;
                    break;
            }
        }

        // Raising is capped. Once the round value reaches 9, a RAISE from the trees is turned into
        // ACCEPT. For example, at round value 9 a tree's RAISE comes back as ACCEPT and also sets
        // mTrucoWasAcceptOnCallTruco below.
        if (response == TrucoResponse.RAISE && Game.getInstance().getRound().getRoundValue() >= 9) {
            response = TrucoResponse.ACCEPT;
        }

        // Recording the acceptance makes canIAskForTruco return false until play() finishes its
        // next choice.
        if (response == TrucoResponse.ACCEPT) {
            mTrucoWasAcceptOnCallTruco = true;
        }

        return response;
    }

    /**
     * With two players only the bot's own hand is judged. Otherwise the partner's cards are read
     * through getPartner and pooled with the bot's before deciding.
     */
    public MaoDeOnzeResponse makeMaoOnzeResponse() {

        MaoDeOnzeResponse response;
        if (Game.getInstance().getNumberOfPlayers() == 2) {
            response = getMaoDeOnzeResponseTwoPlayers();
        } else {
            Player partner = Game.getInstance().getMyPartner(this);
            response = getMaoDeOnzeResponseFourPlayers(partner);
        }

        return response;
    }

    /**
     * Ordered cascade over the bot's hand only; false excludes the played card. The first matching
     * class decides, so a hand with two low cards folds before any later test. The percentages are
     * acceptance chances. For example, two medium cards plus a high or manilha card accept 70
     * times in 100.
     */
    private MaoDeOnzeResponse getMaoDeOnzeResponseTwoPlayers() {

        if (twoLowCards(false)) {

            return MaoDeOnzeResponse.FOLD;

        } else if (twoMediumCards(false)) {

            if (oneLowCard(false)) {
                return (shouldIAskForTruco(30)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            } else if (oneHighOrManilhaCard(false)) {
                return (shouldIAskForTruco(70)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            } else {
                return (shouldIAskForTruco(50)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            }

        } else if (twoHighCards(false)) {

            if (oneHighOrManilhaCard(false)) {
                return MaoDeOnzeResponse.ACCEPT;
            } else {
                return (shouldIAskForTruco(75)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            }

        } else if (twoManilhaCards(false)) {

            return MaoDeOnzeResponse.ACCEPT;

        } else if (oneHighAndManilhaCard(false)) {

            return MaoDeOnzeResponse.ACCEPT;

        } else if (oneManilhaCard(false)) {

            if (oneMediumCard(false)) {
                return (shouldIAskForTruco(65)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            } else {
                return (shouldIAskForTruco(40)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
            }

        }

        // Reached when no class matched. For example, a hand of one high, one medium and one low
        // card folds here.
        return MaoDeOnzeResponse.FOLD;
    }

    /**
     * Puts each card of both hands into at most one bucket. Manilha is tested before high, medium
     * and low, so a manilha is never also counted as high.
     */
    private MaoDeOnzeResponse getMaoDeOnzeResponseFourPlayers(Player partner) {

        int nManilha = 0;
        int nHigh = 0;
        int nMedium = 0;
        int nLow = 0;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                nManilha++;
            } else if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                nHigh++;
            } else if (GameUtils.checkIfCardIsMedium(card, getTurnedCard())) {
                nMedium++;
            } else if (GameUtils.checkIfCardIsLow(card, getTurnedCard())) {
                nLow++;
            }
        }

        for (Card card : partner.getCards()) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                nManilha++;
            } else if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                nHigh++;
            } else if (GameUtils.checkIfCardIsMedium(card, getTurnedCard())) {
                nMedium++;
            } else if (GameUtils.checkIfCardIsLow(card, getTurnedCard())) {
                nLow++;
            }
        }

        // Rules run strongest first and the first match wins. For example, 2 manilhas, 1 high and
        // 3 low cards accept at the second rule. A hand of 4 medium and 2 low cards reaches the
        // medium rules and folds at the rule for 4 medium with 2 low.
        if (nManilha >= 3) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nManilha >= 2) && (nHigh >= 1)) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nManilha >= 2) && (nMedium >= 1)) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nManilha >= 2) && (nLow >= 1)) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nManilha >= 1) && (nHigh >= 1)) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if (nHigh >= 3) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nHigh >= 2) && (nMedium >= 1)) {
            // Two high cards accept 70 times in 100 when a medium card is also pooled, and only 30
            // times in 100 without one.
            return (shouldIAskForTruco(70)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
        } else if ((nHigh >= 2)) {
            return (shouldIAskForTruco(30)) ? MaoDeOnzeResponse.ACCEPT : MaoDeOnzeResponse.FOLD;
        } else if (nMedium >= 5) {
            return MaoDeOnzeResponse.ACCEPT;
        } else if ((nMedium >= 4) && (nLow >= 2)) {
            return MaoDeOnzeResponse.FOLD;
        } else if ((nMedium >= 4) && ((nHigh >= 2) || (nManilha >= 2))) {
            return MaoDeOnzeResponse.ACCEPT;
        }

        return MaoDeOnzeResponse.FOLD;
    }

    /**
     * Precondition: the hand must not be empty, because Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private void playRandomCard() {
        int cardIdx = mRandom.nextInt(mCards.size());
        mCardToPlay = mCards.get(cardIdx);
    }

    /**
     * Round one with two players. When the bot leads, the hand class picks an opening card or a
     * truco call. When it follows, it answers the adversary's visible card, preferring the
     * cheapest winner, then a draw, and otherwise its lowest card.
     */
    private void playCardInRoundOneTwoPlayers() {

        if (doIStartTheRound()) {

            // Two low cards: the bot simply leads its highest card, with no truco attempt.
            if (twoLowCards(false)) {

                mCardToPlay = getHighestCard();

            } else if (twoMediumCards(false)) {

                if (doIHaveOneManilhaOfHighestCouple()) {

                    // The two tests give a combined chance. The first calls 40 times in 100;
                    // otherwise the second calls 25 times in 100 of the remaining 60. That gives
                    // 40 + 15 = 55 in 100 to call truco when allowed.
                    if (canIAskForTruco() && shouldIAskForTruco(40)) {
                        askForTruco();
                    } else if (canIAskForTruco() && shouldIAskForTruco(25)) {
                        askForTruco();
                    } else {
                        // Leads with the best card that is neither a club nor a heart, keeping
                        // those suits in hand. The result is null if every card is a club or a
                        // heart.
                        mCardToPlay = getHighestCardWhichIsNotInHighestCouple();
                    }

                } else {
                    mCardToPlay = getHighestCard();
                }

            } else if (twoHighCards(false)) {

                // Holds a club, heart or spade manilha: the bot calls 80 times in 100, otherwise
                // it leads the best card outside those three suits.
                if (doIHaveOneManilhaOfHighestCoupleAndSpade()) {

                    if (canIAskForTruco() && shouldIAskForTruco(80)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCardWhichIsNotInHighestCoupleOrSpade();
                    }

                } else {

                    if (canIAskForTruco() && shouldIAskForTruco(25)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                }

            } else if (threeManilhaCards(false)) {

                // Three manilhas: the bot calls whenever allowed, otherwise it leads its weakest
                // manilha.
                if (canIAskForTruco()) {
                    askForTruco();
                } else {
                    mCardToPlay = getLowestManilha();
                }

            } else if (twoManilhaCards(false)) {

                // doIHaveHighestCouple needs both the club and the heart manilha. With that pair
                // the bot calls truco whenever allowed. Any other pair calls 90 times in 100,
                // otherwise it leads the stronger manilha.
                if (doIHaveHighestCouple()) {

                    if (canIAskForTruco()) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestManilha();
                    }

                } else {

                    if (canIAskForTruco() && shouldIAskForTruco(90)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestManilha();
                    }
                }

            } else {
                mCardToPlay = getHighestCard();
            }

        } else {

            // Following: the bot answers the best visible adversary card from
            // getAdversaryHighestCard. Strong hands look for the cheapest winning card, then a
            // drawing card, else throw the lowest card.
            if (twoHighCards(false) || twoManilhaCards(false) || oneHighAndManilhaCard(false)) {

                if (canIWin()) {

                    if (canIAskForTruco() && shouldIAskForTruco(80)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }

                } else if (canIDraw()) {

                    if (canIAskForTruco() && shouldIAskForTruco(70)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getDrawCard();
                    }

                } else {
                    mCardToPlay = getLowestCard();
                }

            } else if (oneHighOrManilhaCard(false)) {

                // With only one strong card, the bot looks for a win or a draw using medium or low
                // cards only, so the high or manilha card stays in hand.
                if (canIWinWithoutHighOrManilhaCard()) {

                    if (canIAskForTruco() && shouldIAskForTruco(70)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }

                } else if (canIDrawWithoutHighOrManilhaCard()) {

                    if (canIAskForTruco() && shouldIAskForTruco(50)) {
                        askForTruco();
                    } else {
                        // canIDrawWithoutHighOrManilhaCard has just confirmed a tying card outside
                        // the high and manilha classes, so the first pass of this picker finds it.
                        mCardToPlay = getDrawCardThatIsNotHighOrManilhaCard();
                    }

                } else {
                    mCardToPlay = getLowestCard();
                }

            } else {

                // canIWin is true when no adversary card is visible. In that case
                // getLowestCardThatWins also just returns the lowest card.
                if (canIWin()) {

                    if (canIAskForTruco() && shouldIAskForTruco(40)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }

                } else {
                    mCardToPlay = getLowestCard();
                }
            }
        }
    }

    /**
     * Round two with two players. The decision depends on the first-round result: after a draw,
     * after a win, or after a loss. Truco chances rise with the strength of the hand.
     */
    private void playCardInRoundTwoTwoPlayers() {

        if (doIStartTheRound()) {

            // mFirstRoundDraw is tested before didIWinTheFirstRound, whose own test excludes
            // draws, so these two branches never overlap.
            if (mFirstRoundDraw) {

                if (oneManilhaCard(false)) {

                    if (canIAskForTruco()) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (oneHighCard(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(75)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                } else {

                    if (canIAskForTruco() && shouldIAskForTruco(20)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                }

            } else if (didIWinTheFirstRound()) {

                if (twoLowCards(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(20)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoMediumCards(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(50)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoHighCards(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(85)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoManilhaCards(false)) {

                    if (canIAskForTruco()) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (oneManilhaCard(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(90)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (oneHighCard(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(70)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else {
                    mCardToPlay = getHighestCard();
                }

            } else {
                // The bot lost round one and leads now: it plays its highest card with no truco
                // attempt.
                mCardToPlay = getHighestCard();
            }

        } else {

            // Following with a winning card. After a draw or a win, shouldIAskForTruco(100) is
            // always true, so truco is called whenever canIAskForTruco allows. After a loss the
            // bot plays its cheapest winning card instead.
            if (canIWin()) {

                if (mFirstRoundDraw) {

                    if (canIAskForTruco() && shouldIAskForTruco(100)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                } else {
                    if (didIWinTheFirstRound()) {

                        if (canIAskForTruco() && shouldIAskForTruco(100)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }
                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }
                }

            } else {

                // A call without a winning card is tried only while no visible adversary card is
                // the club manilha and the round value is still below 3. It then succeeds 30 times
                // in 100; otherwise the lowest card goes down.
                if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(30) && (Game.getInstance().getRound().getRoundValue() < 3)) {
                    askForTruco();
                } else {
                    mCardToPlay = getLowestCard();
                }
            }
        }
    }

    /**
     * Round three with two players. When leading, the call chance rises with the strongest class
     * found: low, then medium, then high, then everything else. When following, the call depends
     * on beating or tying the adversary's card.
     */
    private void playCardInRoundThreeTwoPlayers() {

        if (doIStartTheRound()) {

            // The counters test "at least one", so with several cards left the first matching
            // class wins. For example, a low card present decides before a medium one.
            if (oneLowCard(false)) {
                mCardToPlay = getHighestCard();
            } else if (oneMediumCard(false)) {

                if (canIAskForTruco() && shouldIAskForTruco(40)) {
                    askForTruco();
                } else {
                    mCardToPlay = getHighestCard();
                }

            } else if (oneHighCard(false)) {

                if (canIAskForTruco() && shouldIAskForTruco(70)) {
                    askForTruco();
                } else {
                    mCardToPlay = getHighestCard();
                }

            } else {

                if (canIAskForTruco()) {
                    askForTruco();
                } else {
                    mCardToPlay = getHighestCard();
                }
            }

        } else {

            // canIWin means the bot's best card beats the visible adversary card, so truco is
            // called whenever allowed.
            if (canIWin()) {

                if (canIAskForTruco()) {
                    askForTruco();
                } else {
                    mCardToPlay = getHighestCard();
                }

            } else {

                // The bot cannot beat the card. After a first-round win, holding a card equal to
                // the adversary's also leads to a call when allowed. After a loss, a 40-in-100
                // call is tried only under the club-manilha and round-value conditions.
                if (didIWinTheFirstRound()) {

                    if (canIDraw()) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }
                } else {

                    if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(40) && (Game.getInstance().getRound().getRoundValue() < 3)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                }
            }
        }
    }

    /**
     * Round one with four players, split by whether the partner has already played and whether the
     * bot closes the round. didMyPartnerWin and didMyPartnerDraw compare the partner's card with
     * the best visible adversary card.
     */
    private void playCardInRoundOneFourPlayers() {

        if (myPartnerPlayed()) {

            if (amITheLastOneToPlayOnTheRound()) {

                // didMyPartnerWin is true when no adversary card is visible or when the partner's
                // card is higher. The bot closes the round here, so it throws its lowest card. Two
                // manilhas call whenever allowed; two high cards or one manilha call 70 times in
                // 100.
                if (didMyPartnerWin()) {

                    if (twoManilhaCards(false)) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCard();
                        }

                    } else if (twoHighCards(false) || oneManilhaCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(70)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCard();
                        }

                    } else {
                        mCardToPlay = getLowestCard();
                    }

                } else if (didMyPartnerDraw()) {

                    // The partner tied the best adversary card. With a club or heart manilha, the
                    // bot calls whenever allowed. Otherwise it plays a winning card only if a
                    // non-manilha one exists, else its lowest card.
                    if (doIHaveOneManilhaOfHighestCouple()) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {

                            if (doIHaveAnyCardThatIsNotManilhaThatWins()) {
                                mCardToPlay = getLowestCardThatWins();
                            } else {
                                mCardToPlay = getLowestCard();
                            }
                        }

                    } else if (twoManilhaCards(false)) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else if (twoHighCards(false) || oneManilhaCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(70)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else {

                        if (canIWin()) {
                            mCardToPlay = getLowestCardThatWins();
                        } else {
                            mCardToPlay = getLowestCard();
                        }
                    }

                } else if (canIWin()) {

                    if (twoManilhaCards(false)) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else if (twoHighCards(false) || oneManilhaCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(50)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }

                } else if (canIDraw()) {

                    if (oneHighAndManilhaCardThatDoesNotDraw()) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getDrawCard();
                        }

                    } else if (oneHighOrManilhaCardThatDoesNotDraw()) {

                        if (canIAskForTruco() && shouldIAskForTruco(20)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getDrawCard();
                        }
                    } else {
                        // getDrawCard returns the first hand card equal to the best adversary
                        // card, or the highest card when none ties.
                        mCardToPlay = getDrawCard();
                    }

                } else {

                    // No win or draw: the bot calls 15 times in 100 while no adversary has shown
                    // the club manilha, otherwise it throws its lowest card.
                    if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(15)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestCard();
                    }
                }

            } else {

                // The partner has played, but another player still acts after the bot in this
                // round.
                if (didMyPartnerWin()) {

                    // If the partner's card is high or manilha, the bot throws its lowest card.
                    // Otherwise a strong hand may call 80 times in 100, or play its lowest high
                    // card.
                    if (didMyPartnerPlayHighOrManilhaCard()) {
                        mCardToPlay = getLowestCard();
                    } else if (twoHighCards(false) || twoManilhaCards(false) || oneHighAndManilhaCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(80)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestHighCard();
                        }

                    } else {
                        mCardToPlay = getLowestCard();
                    }

                } else { // My partner lost

                    if (canIWin()) {

                        if (twoManilhaCards(false)) {

                            if (canIAskForTruco()) {
                                askForTruco();
                            } else {
                                mCardToPlay = getLowestCardThatWins();
                            }

                        } else if ((doIHaveOneManilhaOfHighestCouple()) && (doIHaveAnyCardThatIsNotManilhaThatWins())) {

                            if (canIAskForTruco()) {
                                askForTruco();
                            } else {
                                mCardToPlay = getLowestCardThatWins();
                            }
                        } else if (twoHighCards(false) || oneHighAndManilhaCard(false)) {

                            if (canIAskForTruco() && shouldIAskForTruco(50)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getLowestCardThatWins();
                            }

                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else {

                        if (canIDraw()) {
                            mCardToPlay = getDrawCard();
                        } else {
                            mCardToPlay = getLowestCard();
                        }
                    }
                }
            }

        } else {

            // The partner has not played yet. adversaryAlreadyPlayed tells whether a visible
            // adversary card must be beaten or whether the bot opens the trick for its team.
            if (adversaryAlreadyPlayed()) {

                if (canIWin()) {

                    if (twoManilhaCards(false)) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else if ((doIHaveOneManilhaOfHighestCouple()) && (doIHaveAnyCardThatIsNotManilhaThatWins())) {

                        // doIHaveAnyCardThatIsNotManilhaThatWins guarantees that some non-manilha
                        // card beats the adversary. The highest non-manilha card is at least that
                        // strong, so getHighestCardWhichIsNotManilha also wins.
                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCardWhichIsNotManilha();
                        }
                    } else if (twoHighCards(false) || oneHighAndManilhaCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(50)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCardThatWins();
                        }

                    } else {
                        mCardToPlay = getLowestCardThatWins();
                    }

                } else if (canIDraw()) {
                    mCardToPlay = getDrawCard();
                } else {
                    mCardToPlay = getLowestCard();
                }

            } else {

                // Opening with two low cards: if a high card is also held, it leads that highest
                // card, otherwise the lowest card.
                if (twoLowCards(false)) {

                    if (oneHighCard(false)) {
                        mCardToPlay = getHighestCard();
                    } else {
                        mCardToPlay = getLowestCard();
                    }

                } else if (twoMediumCards(false)) {

                    if (oneHighCard(false)) {
                        mCardToPlay = getHighestCard();
                    } else {
                        mCardToPlay = getLowestCard();
                    }

                } else if (twoHighCards(false)) {

                    // Two high cards and a manilha. With the club or heart manilha, the bot calls
                    // 35 times in 100, else leads its best non-manilha card. With a lesser
                    // manilha, it calls 25 times in 100, else leads that manilha.
                    if (oneManilhaCard(false)) {

                        if (doIHaveOneManilhaOfHighestCouple()) {

                            if (canIAskForTruco() && shouldIAskForTruco(35)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getHighestCardWhichIsNotManilha();
                            }

                        } else {

                            if (canIAskForTruco() && shouldIAskForTruco(25)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getHighestManilha();
                            }
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (threeManilhaCards(false)) {

                    if (canIAskForTruco()) {
                        askForTruco();
                    } else {
                        mCardToPlay = getLowestManilha();
                    }

                } else if (twoManilhaCards(false)) {

                    // Two manilhas: the bot calls 60 times in 100, otherwise it leads its highest
                    // manilha that is not the club one.
                    if (canIAskForTruco() && shouldIAskForTruco(60)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestManilhaWhichIsNotClubs();
                    }

                } else if (oneHighAndManilhaCard(false)) {
                    if (canIAskForTruco() && shouldIAskForTruco(10)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCardWhichIsNotManilha();
                    }

                } else {
                    mCardToPlay = getHighestCard();
                }
            }
        }
    }

    /**
     * Round two with four players. amITheLastOneToPlayFromMyTeam says whether the partner came
     * earlier in this round's order, so the partner's card can be read and weighed before the bot
     * chooses.
     */
    private void playCardInRoundTwoFourPlayers() {
        if (amITheLastOneToPlayFromMyTeam()) {

            if (amITheLastOneToPlayOnTheRound()) {

                // The bot closes the round while its partner is winning: it throws the lowest
                // card.
                if (didMyPartnerWin()) {
                    mCardToPlay = getLowestCard();
                } else {

                    if (mFirstRoundDraw) {

                        if (canIWin()) {

                            if (canIAskForTruco()) {
                                askForTruco();
                            } else {
                                mCardToPlay = getHighestCard();
                            }
                        } else {

                            // After a first-round draw, a tying card is played only if the partner
                            // has not already tied. Otherwise the lowest card goes down.
                            if (canIDraw() && !didMyPartnerDraw()) {
                                mCardToPlay = getDrawCard();
                            } else {
                                mCardToPlay = getLowestCard();
                            }
                        }

                    } else {

                        if (canIWin()) {

                            if (didIWinTheFirstRound()) {

                                if (canIAskForTruco() && shouldIAskForTruco(85)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }

                            } else {
                                mCardToPlay = getLowestCardThatWins();
                            }

                        } else {

                            if (didIWinTheFirstRound()) {

                                if (adversaryHasNotPlayedClubManilha()) {

                                    // Lowest card down. It is marked hidden when a later truco
                                    // call is still possible, unless the partner already hid its
                                    // card; in that case mPlayHidden is left as it was.
                                    mCardToPlay = getLowestCard();

                                    if (!didMyPartnerHideHisCard()) {
                                        mPlayHidden = canIAskForTruco();
                                    }

                                } else {
                                    if (canIAskForTruco() && shouldIAskForTruco(30)) {
                                        askForTruco();
                                    } else {
                                        mCardToPlay = getLowestCard();
                                        // Here the hide chance is 50 in 100. On a miss,
                                        // mPlayHidden is not written and keeps its previous value.
                                        if (shouldIHideTheCard(50)) {
                                            mPlayHidden = true;
                                        }
                                    }
                                }

                            } else {
                                mCardToPlay = getLowestCard();
                                if (shouldIHideTheCard(50)) {
                                    mPlayHidden = true;
                                }
                            }
                        }
                    }
                }

            } else {

                // A player still acts after the bot, and the partner's card is currently the best.
                if (didMyPartnerWin()) {

                    if (didMyPartnerPlayHighOrManilhaCard()) {

                        if (oneManilhaCard(false)) {

                            if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getLowestCard();
                            }

                        } else {
                            mCardToPlay = getLowestCard();
                            // The bot hides only if the partner's card was face up.
                            // didMyPartnerHideHisCard dereferences the partner's played card,
                            // which this path expects to exist.
                            mPlayHidden = !didMyPartnerHideHisCard();
                        }

                    } else {


                        if (mFirstRoundDraw) {

                            if (oneManilhaCard(false)) {

                                if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }

                            } else {
                                // The bot plays its highest card, unless the partner's card is
                                // already higher than it. In that case the lowest card goes down,
                                // so two strong cards are not spent on one trick.
                                mCardToPlay = getHighestCard();

                                Card partnerCard = Game.getInstance().getMyPartner(this).getPlayedCard();
                                if (GameUtils.checkIfOneCardIsHigherThanTheOther(partnerCard, mCardToPlay, getTurnedCard())) {
                                    mCardToPlay = getLowestCard();
                                }
                            }

                        } else {

                            if (didIWinTheFirstRound()) {

                                // After a first-round win, a non-manilha card that beats the
                                // partner's card allows a 75-in-100 call, or playing that best
                                // non-manilha card. Otherwise the lowest card goes down, hidden
                                // only if the partner's card was shown.
                                if (doIHaveHigherCardThanMyPartnerWhichIsNotManilha()) {

                                    if (canIAskForTruco() && shouldIAskForTruco(75)) {
                                        askForTruco();
                                    } else {
                                        mCardToPlay = getHighestCardWhichIsNotManilha();
                                    }

                                } else {
                                    mCardToPlay = getLowestCard();
                                    mPlayHidden = !didMyPartnerHideHisCard();
                                }

                            } else {
                                mCardToPlay = getHighestCard();

                                Card partnerCard = Game.getInstance().getMyPartner(this).getPlayedCard();
                                if (GameUtils.checkIfOneCardIsHigherThanTheOther(partnerCard, mCardToPlay, getTurnedCard())) {
                                    mCardToPlay = getLowestCard();
                                }
                            }
                        }
                    }

                } else { // My partner lost

                    // The partner is losing. After a first-round win the bot calls 90 times in
                    // 100, otherwise it plays its cheapest winner. After a loss it plays its
                    // highest card.
                    if (canIWin()) {

                        if (didIWinTheFirstRound()) {

                            if (canIAskForTruco() && shouldIAskForTruco(90)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getLowestCardThatWins();
                            }

                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else {

                        if (didIWinTheFirstRound()) {

                            if (canIDraw()) {
                                mCardToPlay = getDrawCard();
                            } else {

                                if (canIAskForTruco() && shouldIAskForTruco(30)) {
                                    askForTruco();
                                } else {

                                    mCardToPlay = getLowestCard();
                                    mPlayHidden = !didMyPartnerHideHisCard();
                                }
                            }

                        } else {
                            mCardToPlay = getLowestCard();
                            mPlayHidden = !didMyPartnerHideHisCard();
                        }
                    }
                }
            }

        } else {

            // The bot acts before its partner. Either it answers a visible adversary card, or it
            // opens the trick by hand class.
            if (adversaryAlreadyPlayed()) {

                if (canIWin()) {

                    if (didIWinTheFirstRound()) {
                        // After a first-round win, the bot prefers a winning card that is not an
                        // ace, high card or manilha. If none exists it falls back to the lowest
                        // card, which may lose.
                        mCardToPlay = getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (canIDraw()) {
                    mCardToPlay = getDrawCard();
                } else {
                    mCardToPlay = getLowestCard();
                    if (shouldIHideTheCard(50)) {
                        mPlayHidden = true;
                    }
                }

            } else {

                if (twoLowCards(false)) {

                    if (didIWinTheFirstRound()) {
                        mCardToPlay = getLowestCard();
                        // mPlayHidden follows canIAskForTruco, so the low card is hidden only when
                        // a later call is still possible.
                        mPlayHidden = canIAskForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoMediumCards(false)) {

                    if (didIWinTheFirstRound()) {
                        mCardToPlay = getHighestCardBelowAce();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoHighCards(false)) {

                    if (didIWinTheFirstRound()) {

                        if (canIAskForTruco() && shouldIAskForTruco(75)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCard();
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (twoManilhaCards(false)) {

                    // Two manilhas: after a first-round win, the bot calls 85 times in 100 or
                    // throws its lowest card. Otherwise it calls 50 times in 100 or leads its
                    // highest card.
                    if (didIWinTheFirstRound()) {

                        if (canIAskForTruco() && shouldIAskForTruco(85)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCard();
                        }

                    } else {

                        if (canIAskForTruco() && shouldIAskForTruco(50)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }
                    }

                } else if (oneHighAndManilhaCard(false)) {

                    if (didIWinTheFirstRound()) {

                        if (canIAskForTruco() && shouldIAskForTruco(60)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCardWhichIsNotManilha();
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (oneManilhaCard(false)) {

                    if (didIWinTheFirstRound()) {

                        if (canIAskForTruco() && shouldIAskForTruco(65)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getLowestCard();
                            mPlayHidden = canIAskForTruco();
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else {

                    // Both outcomes write mPlayHidden here, so the lowest card is hidden 60 times
                    // in 100 and shown otherwise, never keeping an older value.
                    if (didIWinTheFirstRound()) {

                        mCardToPlay = getLowestCard();

                        if (shouldIHideTheCard(60)) {
                            mPlayHidden = true;
                        } else {
                            mPlayHidden = false;
                        }

                    } else {
                        mCardToPlay = getHighestCard();
                    }

                }
            }
        }
    }

    /**
     * Round three with four players, using the same split as round two: partner already played or
     * not, bot closing the round or not. The last card is mostly the highest card, and a call is
     * tried first with varying chances.
     */
    private void playCardInRoundThreeFourPlayers() {

        if (amITheLastOneToPlayFromMyTeam()) {

            if (amITheLastOneToPlayOnTheRound()) {

                if (didMyPartnerWin()) {
                    // The partner is winning while the bot closes the round: it plays its highest
                    // card, with no truco attempt.
                    mCardToPlay = getHighestCard();
                } else {

                    if (canIWin()) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }
                    } else {

                        if (adversaryHasNotPlayedClubManilha()) {

                            if (didIWinTheFirstRound()) {

                                if (canIDraw()) {

                                    if (canIAskForTruco()) {
                                        askForTruco();
                                    } else {
                                        mCardToPlay = getHighestCard();
                                    }

                                } else {

                                    if (canIAskForTruco() && shouldIAskForTruco(30)) {
                                        askForTruco();
                                    } else {
                                        mCardToPlay = getHighestCard();
                                    }
                                }

                            } else {

                                if (canIAskForTruco() && shouldIAskForTruco(30)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }
                            }

                        } else {
                            // The club manilha is visible and the bot cannot win: its highest card
                            // is played and always marked hidden.
                            mCardToPlay = getHighestCard();
                            mPlayHidden = true;
                        }
                    }
                }

            } else {

                // A player still acts after the bot. A partner win with a high or manilha card, or
                // a high card in the bot's hand, gives 80 in 100. A manilha in hand calls whenever
                // allowed; anything else gives 30 in 100.
                if (didMyPartnerWin()) {

                    if (didMyPartnerPlayHighOrManilhaCard()) {

                        if (canIAskForTruco() && shouldIAskForTruco(80)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else if (oneHighCard(false)) {

                        if (canIAskForTruco() && shouldIAskForTruco(80)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else if (oneManilhaCard(false)) {

                        if (canIAskForTruco()) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else {

                        if (canIAskForTruco() && shouldIAskForTruco(30)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }
                    }

                } else { // My partner lost

                    if (canIWin()) {

                        if (didIWinTheFirstRound()) {

                            if (canIAskForTruco() && shouldIAskForTruco(70)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getHighestCard();
                            }

                        } else {

                            if (oneHighCard(false)) {

                                if (canIAskForTruco() && shouldIAskForTruco(80)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }
                            } else if (oneManilhaCard(false)) {

                                if (canIAskForTruco()) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }

                            } else {

                                if (canIAskForTruco() && shouldIAskForTruco(30)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }
                            }
                        }

                    } else {

                        if (didIWinTheFirstRound()) {

                            if (canIDraw()) {

                                if (canIAskForTruco() && shouldIAskForTruco(70)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }
                            } else {

                                if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(30)) {
                                    askForTruco();
                                } else {
                                    mCardToPlay = getHighestCard();
                                }
                            }

                        } else {

                            if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(30)) {
                                askForTruco();
                            } else {
                                mCardToPlay = getHighestCard();
                            }
                        }
                    }
                }
            }

        } else {

            // The partner has not played, and an adversary card is visible. Low or medium cards
            // are played as they are. A high card calls 60 or 40 times in 100 depending on round
            // one, and only while the club manilha has not appeared.
            if (adversaryAlreadyPlayed()) {

                if (oneLowCard(false)) {
                    mCardToPlay = getHighestCard();
                } else if (oneMediumCard(false)) {
                    mCardToPlay = getHighestCard();
                } else if (oneHighCard(false)) {

                    if (didIWinTheFirstRound()) {

                        if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(60)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }

                    } else {

                        if (adversaryHasNotPlayedClubManilha() && canIAskForTruco() && shouldIAskForTruco(40)) {
                            askForTruco();
                        } else {
                            mCardToPlay = getHighestCard();
                        }
                    }

                } else {

                    // Remaining case, for example only a manilha left: the bot calls whenever
                    // allowed, unless the club manilha has already appeared.
                    if (adversaryHasNotPlayedClubManilha() && canIAskForTruco()) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }
                }

            } else {

                if (oneHighCard(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(60)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else if (oneManilhaCard(false)) {

                    if (canIAskForTruco() && shouldIAskForTruco(80)) {
                        askForTruco();
                    } else {
                        mCardToPlay = getHighestCard();
                    }

                } else {
                    mCardToPlay = getHighestCard();
                }
            }
        }
    }

    /**
     * Truco answers for round one with two players. true counts the played card too. For strong
     * classes the random test chooses between ACCEPT and RAISE instead of FOLD. For example, one
     * high card and one manilha accept 60 times in 100 and raise the other 40.
     */
    private TrucoResponse getTrucoResponseRoundOneTwoPlayers() {


        if (twoLowCards(true)) {

            if (oneHighOrManilhaCard(true)) {
                return (shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else {
                return (shouldIAskForTruco(20)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            }

        } else if (twoMediumCards(true)) {

            if (oneLowCard(true)) {
                return (shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else if (oneHighOrManilhaCard(true)) {
                return (shouldIAskForTruco(70)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else {
                return (shouldIAskForTruco(65)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            }

        } else if (twoHighCards(true)) {

            if (oneHighOrManilhaCard(true)) {
                return (shouldIAskForTruco(70)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;
            } else {
                return (shouldIAskForTruco(75)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            }

        } else if (twoManilhaCards(true)) {

            // Two manilhas, counting the played card, always raise; makeTrucoResponse turns this
            // into ACCEPT once the round value is 9 or more.
            return TrucoResponse.RAISE;

        } else if (oneHighAndManilhaCard(true)) {

            return (shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

        } else if (oneManilhaCard(true)) {

            return (shouldIAskForTruco(50)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else {

            return (shouldIAskForTruco(15)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
        }
    }

    private TrucoResponse getTrucoResponseRoundTwoTwoPlayers() {

        // A manilha the bot has already played decides first. A club manilha raises after a
        // first-round win and accepts otherwise. A heart manilha accepts 80 or 70 times in 100;
        // when that test fails, the hand-class rules below decide.
        if (mPlayedCard != null) {
            if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                return (didIWinTheFirstRound()) ? TrucoResponse.RAISE : TrucoResponse.ACCEPT;
            } else if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {

                if (didIWinTheFirstRound()) {
                    if (shouldIAskForTruco(80)) {
                        return (TrucoResponse.ACCEPT);
                    }
                } else {
                    if (shouldIAskForTruco(70)) {
                        return (TrucoResponse.ACCEPT);
                    }
                }
            }
        }

        // winFactor is 25 after a first-round win, else 0. It raises the acceptance chance on weak
        // classes and lowers it on strong ones, shifting weight to RAISE. For example, two high
        // cards accept 70 times in 100 normally but 45 times after a win, raising otherwise.
        int winFactor = 0;

        if (didIWinTheFirstRound()) {
            winFactor = 25;
        }

        if (twoLowCards(true)) {

            return (shouldIAskForTruco(10 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else if (twoMediumCards(true)) {

            return (shouldIAskForTruco(40 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else if (twoHighCards(true)) {

            return (shouldIAskForTruco(70 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

        } else if (twoManilhaCards(true)) {

            return TrucoResponse.RAISE;

        } else if (oneHighAndManilhaCard(true)) {

            return (shouldIAskForTruco(85 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

        } else if (oneManilhaCard(true)) {

            return (shouldIAskForTruco(50 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else {

            return (shouldIAskForTruco(5 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
        }
    }

    private TrucoResponse getTrucoResponseRoundThreeTwoPlayers() {

        // Any manilha the bot already played settles the answer: the club manilha raises, and the
        // heart, spade or diamond manilha accepts.
        if (mPlayedCard != null) {

            if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                return TrucoResponse.RAISE;
            } else if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                return TrucoResponse.ACCEPT;
            } else if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.SPADE.ordinal()) {
                return TrucoResponse.ACCEPT;
            } else if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()) && mPlayedCard.getSuit().ordinal() == Card.Suit.DIAMOND.ordinal()) {
                return TrucoResponse.ACCEPT;
            }
        }

        int winFactor = 0;

        if (didIWinTheFirstRound()) {
            winFactor = 25;
        }

        // Classes are tested weakest first, including the played card. A hand that still holds a
        // low card or played one folds or accepts on the low-card odds before stronger classes are
        // seen.
        if (oneLowCard(true)) {

            return (shouldIAskForTruco(10 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else if (oneMediumCard(true)) {

            return (shouldIAskForTruco(55 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else if (oneHighCard(true)) {

            return (shouldIAskForTruco(70 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

        } else {

            // No low, medium or high card is counted, for example only manilhas: the bot always
            // raises.
            return TrucoResponse.RAISE;
        }
    }

    /**
     * Same outline as the two-player round-one answer. The differences: two low cards fold
     * outright unless a high or manilha card is also present, and two high cards are split by
     * manilha and three-high counts.
     */
    private TrucoResponse getTrucoResponseRoundOneFourPlayers() {

        if (twoLowCards(true)) {

            return (oneHighOrManilhaCard(true)) ? ((shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD) : TrucoResponse.FOLD;

        } else if (twoMediumCards(true)) {

            if (oneLowCard(true)) {
                return (shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else if (oneHighOrManilhaCard(true)) {
                return (shouldIAskForTruco(70)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else {
                return (shouldIAskForTruco(65)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            }

        } else if (twoHighCards(true)) {

            // oneManilhaCard is tested before threeHighCards. Two high cards plus a manilha choose
            // between ACCEPT and RAISE. Three high cards accept 75 times in 100, and exactly two
            // high cards 70 times, folding otherwise.
            if (oneManilhaCard(true)) {
                return (shouldIAskForTruco(70)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;
            } else if (threeHighCards(true)) {
                return (shouldIAskForTruco(75)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            } else {
                return (shouldIAskForTruco(70)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
            }

        } else if (twoManilhaCards(true)) {

            return TrucoResponse.RAISE;

        } else if (oneHighAndManilhaCard(true)) {

            return (shouldIAskForTruco(60)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

        } else if (oneManilhaCard(true)) {

            return (shouldIAskForTruco(50)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

        } else {

            return (shouldIAskForTruco(15)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
        }
    }

    private TrucoResponse getTrucoResponseRoundTwoFourPlayers() {

        TrucoResponse response;

        // When both the bot and its partner have played, the first round was lost, and an
        // adversary card beats both of them, the hand is lost, so the bot folds.
        if ((mPlayedCard != null) && (Game.getInstance().getMyPartner(this).getPlayedCard() != null) && (!didIWinTheFirstRound()) && (!canIStillWin())) {
            response = TrucoResponse.FOLD;
        } else if ((mPlayedCard != null) && (didIWinTheFirstRound()) && (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard())) && (mPlayedCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
            response = TrucoResponse.ACCEPT;
        } else {

            int winFactor = 0;

            if (didIWinTheFirstRound()) {
                winFactor = 25;
            }

            // Fold case: the partner came earlier and is losing, another player still acts, round
            // one was lost, and no card of the bot beats the visible adversary card.
            if ((amITheLastOneToPlayFromMyTeam()) && (!amITheLastOneToPlayOnTheRound()) && (!didMyPartnerWin()) && (!didIWinTheFirstRound()) && (!canIWin())) {
                response = TrucoResponse.FOLD;
            } else {

                // These branches return directly rather than through response. Two low cards
                // accept a flat 30 times in 100, unaffected by winFactor.
                if (twoLowCards(true)) {

                    return (shouldIAskForTruco(30)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else if (twoMediumCards(true)) {

                    return (shouldIAskForTruco(55 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else if (twoHighCards(true)) {

                    return (shouldIAskForTruco(70 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

                } else if (twoManilhaCards(true)) {

                    return TrucoResponse.RAISE;

                } else if (oneHighAndManilhaCard(true)) {

                    return (shouldIAskForTruco(85 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

                } else if (oneManilhaCard(true)) {

                    return (shouldIAskForTruco(60 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else if (oneHighCard(true)) {

                    return (shouldIAskForTruco(50 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else {

                    return (shouldIAskForTruco(15 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;
                }
            }
        }

        return response;
    }

    /**
     * Round-three answers with four players. Four fold guards run in order before the hand-class
     * odds: the team is already beaten, the club manilha was played (accept), the bot is behind
     * with a losing partner, and no win or draw is available.
     */
    private TrucoResponse getTrucoResponseRoundThreeFourPlayers() {

        TrucoResponse response;

        // With both of the team's cards down, the bot folds if an adversary card beats both of
        // them.
        if ((mPlayedCard != null) && (Game.getInstance().getMyPartner(this).getPlayedCard() != null) && (!canIStillWin())) {
            response = TrucoResponse.FOLD;
        } else if ((mPlayedCard != null) && (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard())) && (mPlayedCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
            response = TrucoResponse.ACCEPT;
        } else if ((amITheLastOneToPlayFromMyTeam()) && (!amITheLastOneToPlayOnTheRound()) && (!didMyPartnerWin()) && (!canIWin())) {
            response = TrucoResponse.FOLD;
        } else {

            int winFactor = 0;

            if (didIWinTheFirstRound()) {
                winFactor = 25;
            }

            // This check negates "can win, or won round one and can draw". The hand-class odds are
            // reached only when the bot can beat the card, or when it won round one and holds a
            // tying card.
            if ((!canIWin()) && ((!didIWinTheFirstRound()) || (!canIDraw()))) {
                response = TrucoResponse.FOLD;
            } else {

                if (oneLowCard(true)) {

                    return (shouldIAskForTruco(30 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else if (oneMediumCard(true)) {

                    return (shouldIAskForTruco(55 + winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.FOLD;

                } else if (oneHighCard(true)) {

                    return (shouldIAskForTruco(70 - winFactor)) ? TrucoResponse.ACCEPT : TrucoResponse.RAISE;

                } else {
                    return TrucoResponse.RAISE;
                }
            }
        }

        return response;
    }

    private boolean adversaryAlreadyPlayed() {
        // Only face-up adversary cards count, because getAdversaryHighestCard skips hidden ones.
        return !(getAdversaryHighestCard() == null);
    }

    private boolean didIWinTheFirstRound() {
        // A first-round draw wins over mFirstRoundWon, so both flags set together read as not won.
        return mFirstRoundWon && !mFirstRoundDraw;
    }

    /**
     * Turns seat positions into order within this round and checks whether the partner acts first.
     * Example: 4 players, first player at 2, bot at 0, partner at 2. The bot's order is 0 + (4 -
     * 2) = 2 and the partner's is 0, so the result is true.
     */
    private boolean amITheLastOneToPlayFromMyTeam() {

        Player myPartner = Game.getInstance().getMyPartner(this);
        int numberOfPlayers = Game.getInstance().getNumberOfPlayers();
        int firstPlayerPosition = Game.getInstance().getRound().getFirstPlayerOfRound();
        int myPosition = Game.getInstance().getRound().getPlayerPosition(this);
        int myPartnerPosition = Game.getInstance().getRound().getPlayerPosition(myPartner);

        int myPositionInRound;
        if (myPosition >= firstPlayerPosition) {
            myPositionInRound = myPosition - firstPlayerPosition;
        } else {
            myPositionInRound = myPosition + (numberOfPlayers - firstPlayerPosition);
        }

        int myPartnerPositionInRound;
        if (myPartnerPosition >= firstPlayerPosition) {
            myPartnerPositionInRound = myPartnerPosition - firstPlayerPosition;
        } else {
            myPartnerPositionInRound = myPartnerPosition + (numberOfPlayers - firstPlayerPosition);
        }

        return myPositionInRound > myPartnerPositionInRound;
    }

    private boolean amITheLastOneToPlayOnTheRound() {
        // True when the turn counter equals the number of seated players, for example a counter of
        // 4 with 4 players.
        return Game.getInstance().getRound().getTurnCounter() == (Game.getInstance().getRound().getPlayers().length);
    }

    private boolean myPartnerPlayed() {
        Player myPartner = Game.getInstance().getMyPartner(this);
        // The partner counts as having played when getPlayedCard is non-null, hidden or not.
        return !(myPartner.getPlayedCard() == null);
    }

    /**
     * Reads the partner's played card directly, so a hidden card is classified like a shown one.
     */
    private boolean didMyPartnerPlayHighOrManilhaCard() {
        Card highCard;
        Player myPartner = Game.getInstance().getMyPartner(this);

        highCard = myPartner.mPlayedCard;

        return ((GameUtils.checkIfCardIsHigh(highCard, getTurnedCard())) || (GameUtils.checkIfCardIsManilha(highCard, getTurnedCard())));
    }

    /**
     * False when no adversary card is visible. Otherwise compares the partner's card with the best
     * visible adversary card for equal rank under the turned card.
     */
    private boolean didMyPartnerDraw() {
        Player myPartner = Game.getInstance().getMyPartner(this);
        Card partnerCard = myPartner.mPlayedCard;
        Card adversaryHighestCard = getAdversaryHighestCard();

        boolean result = false;

        if (adversaryHighestCard == null) {
            result = false;
        } else {
            result = GameUtils.checkIfOneCardIsEqualToTheOther(partnerCard, adversaryHighestCard, getTurnedCard());
        }

        return result;
    }

    /**
     * Precondition: the partner has a played card; a null card would throw NullPointerException at
     * isHidden().
     */
    private boolean didMyPartnerHideHisCard() {
        Player myPartner = Game.getInstance().getMyPartner(this);
        return myPartner.getPlayedCard().isHidden();
    }

    private boolean didMyPartnerWin() {
        Player myPartner = Game.getInstance().getMyPartner(this);
        Card partnerCard = myPartner.mPlayedCard;
        Card adversaryHighestCard = getAdversaryHighestCard();

        // True when no adversary card is visible, so a partner with no visible opposition counts
        // as winning.
        return !(adversaryHighestCard != null) || GameUtils.checkIfOneCardIsHigherThanTheOther(partnerCard, adversaryHighestCard, getTurnedCard());
    }

    /**
     * True unless the best visible adversary card is the club manilha. It is also true when no
     * adversary card is visible.
     */
    private boolean adversaryHasNotPlayedClubManilha() {
        Card highestCard = null;

        highestCard = getAdversaryHighestCard();

        if (highestCard != null) {
            if (GameUtils.checkIfCardIsManilha(highestCard, getTurnedCard()) && (highestCard.getSuit().ordinal() == Card.Suit.CLUB.ordinal())) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Walks the opponent team's players, skipping any with no played card or a hidden one. The
     * first visible card seeds the result, and a later card replaces it when reported higher. With
     * two opponents the result is the higher of their visible cards, or null when none is visible.
     */
    private Card getAdversaryHighestCard() {
        Team opponentTeam = Game.getInstance().getOpponentTeam(this);
        Card adversaryCard = null;
        Card adversaryCard2;
        Card adversaryHighestCard = null;

        for (Player adversary : opponentTeam.getPlayers()) {

            if (adversaryCard != null) {
                if ((adversary.getPlayedCard() != null) && (!adversary.mPlayedCard.isHidden())) {
                    adversaryCard2 = adversary.mPlayedCard;

                    if (GameUtils.checkIfOneCardIsHigherThanTheOther(adversaryCard2, adversaryHighestCard, getTurnedCard())) {
                        adversaryHighestCard = adversaryCard2;
                    } else {
                        adversaryHighestCard = adversaryCard;
                    }
                }
            } else {
                if ((adversary.getPlayedCard() != null) && (!adversary.mPlayedCard.isHidden())) {
                    adversaryCard = adversary.mPlayedCard;
                    adversaryHighestCard = adversaryCard;
                }
            }
        }

        return adversaryHighestCard;
    }

    /**
     * A null adversary card counts as beaten, so any non-manilha card in hand then makes this
     * true.
     */
    private boolean doIHaveAnyCardThatIsNotManilhaThatWins() {
        boolean result = false;
        Card adversaryCard = getAdversaryHighestCard();

        for (Card card : mCards) {

            if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {

                if ((adversaryCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryCard, getTurnedCard()))) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Compares each hand card with the partner's played card and stops at the first non-manilha
     * card reported higher.
     */
    private boolean doIHaveHigherCardThanMyPartnerWhichIsNotManilha() {
        boolean result = false;
        Player myPartner = Game.getInstance().getMyPartner(this);
        Card partnerCard = myPartner.getPlayedCard();

        for (Card card : mCards) {
            if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, partnerCard, getTurnedCard())) {

                if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Both the club manilha and the heart manilha must be in hand; manilhas of other suits are
     * ignored.
     */
    private boolean doIHaveHighestCouple() {
        boolean clubManilha = false;
        boolean heartManilha = false;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {

                if (card.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) {
                    clubManilha = true;
                } else if (card.getSuit().ordinal() == Card.Suit.HEART.ordinal()) {
                    heartManilha = true;
                }
            }
        }

        return (heartManilha) && (clubManilha);
    }

    /**
     * True as soon as any manilha in hand is a club or a heart.
     */
    private boolean doIHaveOneManilhaOfHighestCouple() {
        boolean result = false;

        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {

                if ((card.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (card.getSuit().ordinal() == Card.Suit.HEART.ordinal())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Like doIHaveOneManilhaOfHighestCouple, but a spade manilha also qualifies.
     */
    private boolean doIHaveOneManilhaOfHighestCoupleAndSpade() {
        boolean result = false;

        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {

                if ((card.getSuit().ordinal() == Card.Suit.CLUB.ordinal()) || (card.getSuit().ordinal() == Card.Suit.HEART.ordinal()) || (card.getSuit().ordinal() == Card.Suit.SPADE.ordinal())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Counts high cards in hand, plus the played card when requested and present, and tests for at
     * least the given number. For example, two high cards in hand and a high played card with
     * includePlayedCard true satisfy threeHighCards.
     */
    private boolean checkNumberOfHighCards(int numberOfHighCards, boolean includePlayedCard) {
        int countHigh = 0;
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                countHigh++;
            }
        }

        if ((includePlayedCard) && (mPlayedCard != null) && (GameUtils.checkIfCardIsHigh(mPlayedCard, getTurnedCard()))) {
            countHigh++;
        }

        return countHigh >= numberOfHighCards;
    }

    /**
     * Same counting pattern for low cards: an "at least" test, with the played card added only
     * when includePlayedCard is true and a card was played.
     */
    private boolean checkNumberOfLowCards(int numberOfLowCards, boolean includePlayedCard) {
        int countLow = 0;
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsLow(card, getTurnedCard())) {
                countLow++;
            }
        }

        if ((includePlayedCard) && (mPlayedCard != null) && (GameUtils.checkIfCardIsLow(mPlayedCard, getTurnedCard()))) {
            countLow++;
        }

        return countLow >= numberOfLowCards;
    }

    /**
     * Same counting pattern for manilhas under the current turned card.
     */
    private boolean checkNumberOfManilhas(int numberOfManilhaCards, boolean includePlayedCard) {
        int countManilha = 0;
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                countManilha++;
            }
        }

        if ((includePlayedCard) && (mPlayedCard != null) && (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard()))) {
            countManilha++;
        }

        return countManilha >= numberOfManilhaCards;
    }

    /**
     * Same counting pattern for medium cards.
     */
    private boolean checkNumberOfMediumCards(int numberOfMediumCards, boolean includePlayedCard) {
        int countMedium = 0;
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsMedium(card, getTurnedCard())) {
                countMedium++;
            }
        }

        if ((includePlayedCard) && (mPlayedCard != null) && (GameUtils.checkIfCardIsMedium(mPlayedCard, getTurnedCard()))) {
            countMedium++;
        }

        return countMedium >= numberOfMediumCards;
    }

    /**
     * Unlike the other counters, non-manilha cards here are classed by ordinal range: a value
     * ordinal above GameUtils.MEDIUM_CARDS and at most GameUtils.HIGH_CARDS counts as high.
     */
    private boolean oneHighOrManilhaCard(boolean includePlayedCard) {
        boolean result = false;
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                result = true;
                break;
            } else if ((card.getValue().ordinal() > GameUtils.MEDIUM_CARDS) && (card.getValue().ordinal() <= GameUtils.HIGH_CARDS)) {
                result = true;
                break;
            }
        }

        if ((includePlayedCard) && (mPlayedCard != null)) {
            if (GameUtils.checkIfCardIsManilha(mPlayedCard, getTurnedCard())) {
                result = true;
            } else if ((mPlayedCard.getValue().ordinal() > GameUtils.MEDIUM_CARDS) && (mPlayedCard.getValue().ordinal() <= GameUtils.HIGH_CARDS)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Works on a copy, so adding the played card leaves mCards untouched. Manilha is tested first,
     * so one card sets only one of the two flags; both need separate cards.
     */
    private boolean oneHighAndManilhaCard(boolean includePlayedCard) {
        boolean manilha = false;
        boolean high = false;
        List<Card> cards = new ArrayList<>(mCards);

        if ((includePlayedCard) && (mPlayedCard != null)) {
            cards.add(mPlayedCard);
        }

        for (Card card : cards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                manilha = true;
            } else if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                high = true;
            }
        }

        return manilha && high;
    }

    /**
     * Only high or manilha cards that beat the visible adversary card count. With no adversary
     * card visible, any high or manilha card counts.
     */
    private boolean oneHighOrManilhaCardThatDoesNotDraw() {
        boolean high = false;
        boolean manilha = false;
        Card adversaryCard = getAdversaryHighestCard();
        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {

                if (adversaryCard == null) {
                    manilha = true;
                } else if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryCard, getTurnedCard())) {
                    manilha = true;
                }

            } else if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {

                if (adversaryCard == null) {
                    high = true;
                } else if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryCard, getTurnedCard())) {
                    high = true;
                }
            }
        }

        return (high || manilha);
    }

    private boolean oneHighAndManilhaCardThatDoesNotDraw() {
        boolean high = false;
        boolean manilha = false;
        Card adversaryCard = getAdversaryHighestCard();

        for (Card card : mCards) {
            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {

                    if (adversaryCard == null) {
                        high = true;
                    } else if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryCard, getTurnedCard())) {
                        high = true;
                    }
                }
            }
        }

        return (high || manilha);
    }

    /**
     * These counts are minimums. For example, oneManilhaCard is true for 1, 2 or 3 manilhas, which
     * is why callers test stronger classes first.
     */
    private boolean oneManilhaCard(boolean includePlayedCard) {
        return checkNumberOfManilhas(1, includePlayedCard);
    }

    private boolean oneHighCard(boolean includePlayedCard) {
        return checkNumberOfHighCards(1, includePlayedCard);
    }

    private boolean oneMediumCard(boolean includePlayedCard) {
        return checkNumberOfMediumCards(1, includePlayedCard);
    }

    private boolean oneLowCard(boolean includePlayedCard) {
        return checkNumberOfLowCards(1, includePlayedCard);
    }

    private boolean twoManilhaCards(boolean includePlayedCard) {
        return checkNumberOfManilhas(2, includePlayedCard);
    }

    private boolean twoHighCards(boolean includePlayedCard) {
        return checkNumberOfHighCards(2, includePlayedCard);
    }

    private boolean twoMediumCards(boolean includePlayedCard) {
        return checkNumberOfMediumCards(2, includePlayedCard);
    }

    private boolean twoLowCards(boolean includePlayedCard) {
        return checkNumberOfLowCards(2, includePlayedCard);
    }

    private boolean threeManilhaCards(boolean includePlayedCard) {
        return checkNumberOfManilhas(3, includePlayedCard);
    }

    private boolean threeHighCards(boolean includePlayedCard) {
        return checkNumberOfHighCards(3, includePlayedCard);
    }

    /**
     * Returns the first hand card equal in rank to the best visible adversary card. It falls back
     * to the highest card when none ties or no adversary card is visible.
     */
    private Card getDrawCard() {
        Card adversaryCard = getAdversaryHighestCard();

        if (adversaryCard != null) {
            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsEqualToTheOther(card, adversaryCard, getTurnedCard())) {
                    return card;
                }
            }

            return getHighestCard();
        } else {
            return getHighestCard();
        }
    }

    /**
     * Two passes: first an equal card that is neither manilha nor high, then any equal card. If
     * neither exists, or no adversary card is visible, it returns the lowest card.
     */
    private Card getDrawCardThatIsNotHighOrManilhaCard() {
        Card adversaryCard = getAdversaryHighestCard();

        if (adversaryCard != null) {
            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsEqualToTheOther(card, adversaryCard, getTurnedCard())) {
                    if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                        if (!GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                            return card;
                        }
                    }

                }
            }

            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsEqualToTheOther(card, adversaryCard, getTurnedCard())) {
                    return card;
                }
            }

            return getLowestCard();
        } else {
            return getLowestCard();
        }
    }

    private Card getHighestCardBelowAce() {
        Card highestCard = getHighestCard();
        Card aceCard = new Card(Card.Suit.CLUB, Card.CardValue.ACE);

        for (Card card : mCards) {
            if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard())) {
                if (GameUtils.checkIfOneCardIsLowerThanTheOther(card, aceCard, getTurnedCard())) {
                    highestCard = card;
                }
            }
        }

        for (Card card : mCards) {
            if (GameUtils.checkIfOneCardIsEqualToTheOther(card, highestCard, getTurnedCard())) {
                return card;
            }
        }

        return null;
    }

    /**
     * Filters by suit only, whatever the value: clubs and hearts are skipped, even when they are
     * not manilhas. The result is null if every card is one of those suits.
     */
    private Card getHighestCardWhichIsNotInHighestCouple() {
        Card highestCard = null;

        for (Card card : mCards) {

            if ((card.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) && (card.getSuit().ordinal() != Card.Suit.HEART.ordinal())) {
                if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                    highestCard = card;
                }
            }
        }

        return highestCard;
    }

    /**
     * Also skips spades, so only diamond cards qualify; null when none is held.
     */
    private Card getHighestCardWhichIsNotInHighestCoupleOrSpade() {
        Card highestCard = null;

        for (Card card : mCards) {

            if ((card.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) && (card.getSuit().ordinal() != Card.Suit.HEART.ordinal())) {
                if ((card.getSuit().ordinal() != Card.Suit.SPADE.ordinal())) {
                    if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                        highestCard = card;
                    }
                }

            }
        }

        return highestCard;
    }

    /**
     * Highest card that is not a manilha; null when every card in hand is a manilha.
     */
    private Card getHighestCardWhichIsNotManilha() {
        Card highestCard = null;

        for (Card card : mCards) {

            if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                    highestCard = card;
                }
            }

        }

        return highestCard;
    }

    /**
     * Strongest manilha in hand; null when no manilha is held.
     */
    private Card getHighestManilha() {
        Card highestCard = null;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                    highestCard = card;
                }
            }

        }

        return highestCard;
    }

    /**
     * Strongest manilha other than the club one; null when no other manilha is held.
     */
    private Card getHighestManilhaWhichIsNotClubs() {
        Card highestCard = null;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                if (card.getSuit().ordinal() != Card.Suit.CLUB.ordinal()) {
                    if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                        highestCard = card;
                    }
                }
            }
        }

        return highestCard;
    }

    /**
     * Linear maximum under the turned card. The first card seeds it, and a later card replaces it
     * only when reported higher. It returns null for an empty hand.
     */
    private Card getHighestCard() {
        Card highestCard = null;

        for (Card card : mCards) {
            if ((highestCard == null) || (GameUtils.checkIfOneCardIsHigherThanTheOther(card, highestCard, getTurnedCard()))) {
                highestCard = card;
            }
        }

        return highestCard;
    }

    @Override
    public Card getLowestCard() {
        Card lowestCard = null;

        for (Card card : mCards) {
            if ((lowestCard == null) || (GameUtils.checkIfOneCardIsLowerThanTheOther(card, lowestCard, getTurnedCard()))) {
                lowestCard = card;
            }
        }

        return lowestCard;
    }

    /**
     * Starts from the lowest card, then searches for the lowest card that beats the adversary and
     * is not an ace, high card or manilha. If none is found, or no adversary card is visible, the
     * lowest card is kept.
     */
    private Card getLowestCardThatIsNotHighManilhaOrAceThatWinsElseGetLowestCard() {
        Card adversaryHighestCard = getAdversaryHighestCard();
        Card lowestCard = getLowestCard();

        if (adversaryHighestCard != null) {
            Card lowestWinningCard = null;

            for (Card card : mCards) {
                if ((lowestWinningCard == null) || (GameUtils.checkIfOneCardIsLowerThanTheOther(card, lowestWinningCard, getTurnedCard()))) {
                    if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryHighestCard, getTurnedCard())) {
                        if (card.getValue().ordinal() != Card.CardValue.ACE.ordinal()) {
                            if (!GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                                if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                                    lowestWinningCard = card;
                                }
                            }
                        }
                    }
                }
            }

            if (lowestWinningCard != null) {
                lowestCard = lowestWinningCard;
            }
        }

        return lowestCard;
    }

    /**
     * With no visible adversary card, returns the lowest card. Otherwise returns the lowest card
     * that beats it, or null if no card does.
     */
    private Card getLowestCardThatWins() {
        Card adversaryHighestCard = getAdversaryHighestCard();
        Card lowestCard = getLowestCard();

        if (adversaryHighestCard != null) {
            lowestCard = null;

            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryHighestCard, getTurnedCard())) {
                    if ((lowestCard == null) || (GameUtils.checkIfOneCardIsLowerThanTheOther(card, lowestCard, getTurnedCard()))) {
                        lowestCard = card;
                    }
                }
            }
        }

        return lowestCard;
    }

    /**
     * Weakest high card in hand; null when no high card is held.
     */
    private Card getLowestHighCard() {
        Card highCard = null;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                if ((highCard == null) || (GameUtils.checkIfOneCardIsLowerThanTheOther(card, highCard, getTurnedCard()))) {
                    highCard = card;
                }
            }

        }

        return highCard;
    }

    /**
     * Weakest manilha in hand; null when no manilha is held.
     */
    private Card getLowestManilha() {
        Card manilhaCard = null;

        for (Card card : mCards) {

            if (GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                if ((manilhaCard == null) || (GameUtils.checkIfOneCardIsLowerThanTheOther(card, manilhaCard, getTurnedCard()))) {
                    manilhaCard = card;
                }
            }
        }

        return manilhaCard;
    }

    /**
     * chance is a percentage, also used for acceptance and mão de onze answers. nextInt(100) + 1
     * is uniform over 1..100, so chance 30 is true for 30 of 100 values. Zero never passes, and
     * 100 or more always does.
     */
    private boolean shouldIAskForTruco(int chance) {
        int randomNumber = mRandom.nextInt(100) + 1;
        return randomNumber <= chance;
    }

    /**
     * Calling truco replaces playing a card: mCardToPlay is cleared and mTrucoDecision is set to
     * CALL for the caller to act on.
     */
    private void askForTruco() {
        mCardToPlay = null;
        mTrucoDecision = TrucoDecision.CALL;
    }

    /**
     * Same percentage test as shouldIAskForTruco, drawing from the same Random instance.
     */
    private boolean shouldIHideTheCard(int chance) {
        int randomNumber = mRandom.nextInt(100) + 1;
        return randomNumber <= chance;
    }

    /**
     * Truco may be called only when every condition holds: the match is in neither mão de onze nor
     * mão de ferro, the bot's team has not already asked, the round value is not 12, and the bot
     * did not accept a call since its last play.
     */
    private boolean canIAskForTruco() {
        boolean canIPlay = false;

        if (!Game.getInstance().getMatch().isMaoDeOnze()) {
            if (!Game.getInstance().getMatch().isMaoDeFerro()) {
                Team team = Game.getInstance().getTeamOfPlayer(this);
                if (!team.isAskedForTruco()) {
                    if (!(Game.getInstance().getRound().getRoundValue() == 12)) {
                        if (!mTrucoWasAcceptOnCallTruco) {
                            canIPlay = true;
                        } else {
                            canIPlay = false;
                        }
                    } else {
                        canIPlay = false;
                    }
                } else {
                    canIPlay = false;
                }
            } else {
                canIPlay = false;
            }
        } else {
            canIPlay = false;
        }

        return canIPlay;
    }

    /**
     * Needs a visible adversary card and a hand card of equal rank; false when no adversary card
     * is visible.
     */
    private boolean canIDraw() {
        Card adversaryCard = getAdversaryHighestCard();

        if (adversaryCard != null) {

            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsEqualToTheOther(card, adversaryCard, getTurnedCard())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Like canIDraw, but the tying card must be neither a manilha nor a high card.
     */
    private boolean canIDrawWithoutHighOrManilhaCard() {
        Card adversaryCard = getAdversaryHighestCard();

        if (adversaryCard != null) {

            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsEqualToTheOther(card, adversaryCard, getTurnedCard())) {
                    if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                        if (!GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * False when the best visible adversary card beats the bot's played card and its partner's
     * played card. True when no adversary card is visible.
     */
    private boolean canIStillWin() {
        // Both played cards go straight to GameUtils. Both callers check first that the bot and
        // its partner have non-null played cards.
        boolean result = true;
        Card adversaryCard = getAdversaryHighestCard();
        Player myPartner = Game.getInstance().getMyPartner(this);
        Card partnerCard = myPartner.getPlayedCard();

        if (adversaryCard != null) {
            if (GameUtils.checkIfOneCardIsHigherThanTheOther(adversaryCard, mPlayedCard, getTurnedCard())) {
                if (GameUtils.checkIfOneCardIsHigherThanTheOther(adversaryCard, partnerCard, getTurnedCard())) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Compares the bot's best hand card with the best visible adversary card. With an empty hand,
     * the played card is compared instead. With no visible adversary card the result is true.
     */
    private boolean canIWin() {
        boolean result = false;
        Card adversaryCard = getAdversaryHighestCard();
        Card myCard = getHighestCard();

        if (myCard == null) {
            myCard = mPlayedCard;
        }

        if (adversaryCard == null) {
            result = true;
        } else {
            result = GameUtils.checkIfOneCardIsHigherThanTheOther(myCard, adversaryCard, getTurnedCard());
        }

        return result;
    }

    /**
     * With no visible adversary card this is true. Otherwise it needs a card that beats the
     * adversary and is neither manilha nor high.
     */
    private boolean canIWinWithoutHighOrManilhaCard() {
        Card adversaryCard = getAdversaryHighestCard();

        if (adversaryCard != null) {

            for (Card card : mCards) {
                if (GameUtils.checkIfOneCardIsHigherThanTheOther(card, adversaryCard, getTurnedCard())) {
                    if (!GameUtils.checkIfCardIsManilha(card, getTurnedCard())) {
                        if (!GameUtils.checkIfCardIsHigh(card, getTurnedCard())) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * True when this bot's seat position equals the round's first player position.
     */
    private boolean doIStartTheRound() {
        Round turn = Game.getInstance().getRound();
        return turn.getFirstPlayerOfRound() == turn.getPlayerPosition(this);
    }
}
