/*
 * Empty interface that declares no methods, so implementers receive no callbacks.
 */
package com.privilin.hmcp.listeners;

public interface UploadListener {

}
