package com.ralnoro.metadata.logical.table;

/**
 * Stand-in for the desktop host's table plug-in: the connection type of tables, named by its class in
 * the connection types that import and export listeners offer.
 */
public class TableConnectionType {
}
