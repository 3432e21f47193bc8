/*
 * A customer's names, e-mail and phone, carried inside every TransactionRequest.
 */
package com.alrotro

data class Customer(val firstName: String, val lastName: String, val email: String, val phone: String)
