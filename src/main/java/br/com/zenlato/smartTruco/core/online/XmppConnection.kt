package br.com.zenlato.smartTruco.core.online

import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration

/**
 * The TCP connection to the game's XMPP server.
 */
class XmppConnection(configuration: XMPPTCPConnectionConfiguration) : XMPPTCPConnection(configuration)
