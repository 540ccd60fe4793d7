/*
 * Fixed set of seven feedback reasons, each pairing a string resource id from the core_ui R class
 * with a string key. toString returns the key, so string concatenation or String.valueOf yields,
 * for example, "reason_overprice" for OVER_PRICE.
 */
package com.quasavio.ee.models.feedback;

import com.quasavio.ee.core_ui.R;

public enum Reason {

  UNPROFESSIONAL(R.string.reason_unprofessional, "reason_unprofessional"),
  DRIVER_RUDE(R.string.reason_driverrude, "reason_driverrude"),
  SMELLS_DIRTY(R.string.reason_smellsdirty, "reason_smellsdirty"),
  TOPOGRAPHICAL(R.string.reason_topographical, "reason_topographical"),
  OVER_PRICE(R.string.reason_overprice, "reason_overprice"),
  LANGUAGE_BARRIER(R.string.reason_languagebarrier, "reason_languagebarrier"),
  OTHER(R.string.reason_other, "reason_other");

  private int mTextId;
  private String mValue;

  Reason(int textId, String value) {
    mTextId = textId;
    mValue = value;
  }

  public int getTextId() {
    return mTextId;
  }

  public String getValue() {
    return mValue;
  }

  @Override
  public String toString() {
    return mValue;
  }
}
