package com.ralnoro.metadata.logical.messagequeue;

/**
 * Stand-in for the desktop host's messagequeue plug-in: the connection type of message queues, named by its class in
 * the connection types that import and export listeners offer.
 */
public class MessageQueueConnectionType {
}
