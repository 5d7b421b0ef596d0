package cn.com.quarelor.ldbook.push;

/**
 * Owner of a BotConnection, told when the socket is lost.
 */
public interface SocketListener {

    /**
     * Clears the owner's connection state and closes the connection.
     */
    void disConnectIM();

    /**
     * Starts a new connection attempt if the owner's conditions allow one.
     */
    void reConnect();
}
