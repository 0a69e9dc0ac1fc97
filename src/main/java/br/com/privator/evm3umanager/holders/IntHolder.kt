/*
 * Boxes a single Int as a read-only value in its own object.
 */
package br.com.privator.evm3umanager.holders

class IntHolder (val value: Int)
