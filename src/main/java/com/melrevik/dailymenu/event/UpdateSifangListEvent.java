/*
 * Holds no data; an instance carries meaning only through its class.
 */
package com.melrevik.dailymenu.event;

public class UpdateSifangListEvent{
}
