package br.com.zenlato.smartTruco.core.online.messages;

/***************************************************************************************************************
 * Various OnlineMessage types representing online messages sent over XMPP
 *
 ***************************************************************************************************************/
public class OnlineMessageList {
	
	/**
	 * Codes are compared as plain ints against the typemessage element, so each value must stay
	 * unique and match what the server sends.
	 */
	public static final int KILL_ROOM_TYPE_MESSAGE = 1001;
	public static final int GAME_START_INFO = 5; // Server -> Clientes Pacote indicando que o jogo foi iniciado e inicializando suas respectivas mãos.
	public static final int NUMBER_OF_PLAYERS_AND_MATCHES = 3; // Server -> Clients Pacote informando qual o numero, nome do jogador e as partidas restantes
	public static final int PLAY_CARD = 10; // Server -> Clientes Indica que os clientes (internos e Android) podem jogar uma carta, depois de receber o OK
	public static final int CONNECTION_ERROR = 200; // Server -> Cliente Enviado toda vez que houver erro de conexão com o jogador.
	public static final int CONNECTION_SUCCESS = 201; // Server -> Cliente Enviado quando o jogador reconecta.
	/**
	 * REMATCH and PLAYER_PROFILE sit just below KILL_ROOM_TYPE_MESSAGE, outside the small-number
	 * range used by game play.
	 */
	public static final int REMATCH = 998;
	public static final int PLAYER_PROFILE = 999;
	public static final int PARTNER_HAND = 58; // Server -> Cliente Indica que é a vez do cliente mostrar a mao ao parceiro
	public static final int RECONNECTION_ATTEMPT = 59; // Server -> Cliente Indica que é a vez do cliente mostrar mensagem de reconexao ao outro jogador
	public static final int UPDATE_POSITION = 61; // Server -> Cliente Indica que o cliente deve atualizar a posição do jogador recebida na mensagem
	/**
	 * START_TIMEOUT is 64 and STOP_TIMEOUT is 63; the numbers do not follow the declaration order,
	 * so code must be matched by name, not by sequence.
	 */
	public static final int START_TIMEOUT = 64; // Server -> Cliente Indica que o cliente deve iniciar o tempo que o jogador no SERVER tem pra respond a uma aposta
	public static final int STOP_TIMEOUT = 63; // Server -> Cliente Indica que o cliente deve parar abortar o tempo que o jogador no SERVER tem pra respond a uma aposta
	public static final int COUNT_PLAYERS_ROOM = 57; // Server -> Cliente Indica que o cliente deve atualizar o numero de jogadores conectados naquela sala
	public static final int HIDE_WAITING_CONNECTION = 56; // Server -> Cliente Indica que o cliente deve esconder a tela de espera
	public static final int CREATE_ROOM = 75; // Server -> Cliente Indica que o cliente foi o último a solicitar Quick Join
	public static final int JOIN_ROOM = 76; // Server -> Cliente Indica na mensagem o numero da sala para onde o cliente deve enviar a proxima requisição de conexao
	// Connection Attempt
	public final static int ERROR = 7; // Server <- Cliente
	public final static int START_GAME = 4;
	// Client Indicator
	public final static String FIRST_PLAYER = "1";
	public final static String SECOND_PLAYER = "2";
	public final static String THIRD_PLAYER = "3";
	public final static String FOURTH_PLAYER = "4";
	public final static int AM_PLAYER = 19;
	public final static int AM_FIRSTPLAYER = 20;	
	/**
	 * DISTRIBUTE_CARDS (6) lies between GAME_START_INFO (5) and ERROR (7); no two constants share
	 * a value.
	 */
	public static final int DISTRIBUTE_CARDS = 6;
	public static final int JOIN_SUCCESS = 54;
	/**
	 * JOIN_FAILED and JOIN_FAILED_AND_RECONNECTION reuse the 409 and 410 range, apart from the 50
	 * to 76 room codes.
	 */
	public static final int JOIN_FAILED = 409;	
	public static final int JOIN_FAILED_AND_RECONNECTION = 410;
	public static final int END_GAME = 62;
	public static final int WRONG_PASSWORD = 73;
	/**
	 * FULL_ROOM (53) and ROOM_IS_FULL (70) are separate codes with similar meaning, so a handler
	 * must check the one actually sent.
	 */
	public static final int FULL_ROOM = 53;	
	public static final int TRUCO_RAISE = 14; // Server -> Clients Informa aos clientes (Android e cliente interno), que os adversários pediram truco e eles decidiram aumentar a aposta para SEIS, NOVE ou DOZE.
	public static final int TRUCO_FOLD = 12; // Server -> Clients Informa aos clientes (Android e cliente interno), que uma equipe fugiu (desistiu) de uma aposta e a outra equipe já colocaou as pontuações referentes naquela mão.
	public static final int TRUCO_ACCEPT = 13; // Server -> Clients Informa aos clientes (Android e cliente interno), que a aposta foi aceita e o jogo continua.
	public static final int TRUCO_ASK = 11; // Server -> Clients Informa que um dos jogadores (ou dupla, no caso do parceiro) pediu truco na última jogada
	public static final int REQUEST_PLAYER_NAME = 2; // Server -> Cliente
	public static final int RESPOND_OK = 9; // Server -> Cliente // Indica que o cliente deve jogar uma carta (ao responder OK)
	public static final int MAO_ONZE_ACCEPT = 16; // Server -> Clients Informa a todos os clientes que o truco foi solicitado e o pedido foi aceito.
	public static final int MAO_ONZE_FOLD = 17; // Server -> Clients Informa a todos os clientes que o truco foi solicitado e o pedido foi rejeitado.
	public static final int IS_PLAYER = 18; // Server -> Cliente Responde o tipo de jogador do Cliente para o Server.
	public static final int FOLD = 15; // Server -> Clients Informa que o jogador optou por ir embora (zerar o jogo, com pontuações dos adversários).
	public static final int QUICK_JOIN = 74;
	public static final int ANOTHER_PLAYER_DISCONNECTED = 55;
	public static final int REQUEST_JOIN_ROOM = 69;
	public static final int ROOM_IS_FULL = 70;
	public static final int ROOM_NOT_FOUND = 71;
	public static final int PLAYER_IN = 51;
	public static final int PLAYER_OUT = 52;
	public static final int LIST_OF_ROOMS = 68;
	public static final int INVALID_PASSWORD_SIZE = 72;
	public static final int SHOULD_PLAY = 65;
	public static final int SHOULD_ANSWER_TRUCO = 66;
    public static final int SHOULD_ANSWER_MAO_DE_ONZE = 67;
	public static final int CONNECTION_CLOSED = 60;	

}
