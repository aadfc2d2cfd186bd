/*
 * A reward's type and amount, where the amount is a long.
 */
package com.fendabex.adiscope.reward;

public interface RewardItem {
    String getType();

    long getAmount();
}
