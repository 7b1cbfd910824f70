package smx.tracker;

/**
 * Asynchronous message.
 */
public abstract class AsyncMsg {}
//AsyncMsg
