/*
 * Declares TorlatroManager as a class with no members.
 */
package com.zalsavel

class TorlatroManager
