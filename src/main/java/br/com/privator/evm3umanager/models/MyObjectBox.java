/*
 * Returns the store builder from ObjectBoxModel.createModel, for the caller to configure and
 * build.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.BoxStoreBuilder;

/** Entry point to open the app's ObjectBox store. */
public class MyObjectBox {

  public static BoxStoreBuilder builder() {
    return ObjectBoxModel.createModel();
  }
}
