/*
 * Builds a profile screen entirely in code as a ConstraintLayout subclass. The constructor first
 * creates every child with a fixed id and adds it, then clones those children into a
 * ConstraintSet, wires their positions and applies the set back. The result is an app bar, three
 * 66dp rows for name, phone and email (each with an icon in a 76dp start gutter and a 1dp
 * divider), an email hint line, two 66dp navigation buttons framed by dividers, and a save button
 * pinned to the bottom. createCompositions and disposeCompositions forward to the app bar and the
 * save button only.
 */
package com.quasavio.ee.ui.profile;

import static android.graphics.Color.WHITE;
import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontFiraSansMedium;
import static com.quasavio.ee.util.UIUtils.dp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.GlobalExtensionsAndFunctionsKt;
import com.quasavio.ee.R;
import com.quasavio.ee.presentation.ViewExtensionsKt;
import com.quasavio.ee.ui.common.AppBarView;
import com.quasavio.ee.ui.common.Colors;
import com.quasavio.ee.ui.common.TGButtonView;
import com.quasavio.ee.util.Device;

public class ProfileView extends ConstraintLayout {

  /**
   * The three inputs, the two navigation buttons, the save button and the app bar are public
   * final, so code holding this view can reach them directly; the dividers, icons and description
   * below are package-private and only placed here.
   */
  public final TextInputEditText etName;

  public final TextInputEditText etPhoneNumber;

  public final TextInputEditText etEmail;

  public final Button communicationPreferences;

  public final Button accountSettings;

  public final TGButtonView btnSave;

  public final AppBarView appBar;

  /**
   * Plain 1dp views used as row underlines and separators; each gets its own id because
   * ConstraintSet connections address children by id.
   */
  final View nameDivider;
  final View phoneDivider;
  final View emailDivider;
  final View communicationPreferencesTopDivider;
  final View settingsTopDivider;
  final View settingsBottomDivider;

  final ImageView personIcon;
  final ImageView phoneIcon;
  final ImageView emailIcon;
  final ImageView communicationPreferencesIcon;
  final ImageView communicationPreferencesOpenIcon;
  final ImageView settingsIcon;
  final ImageView settingsOpenIcon;

  final AppCompatTextView tvEmailDescription;

  public ProfileView(Context context) {
    super(context);

    // Height comes from Device.INSTANCE.screenHeight() rather than WRAP_CONTENT, so the save
    // button pinned to the parent bottom lands 15dp above that fixed height, not just under the
    // last row.
    setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, Device.INSTANCE.screenHeight()));
    setBackgroundColor(WHITE);

    {

      // Header
      appBar = new AppBarView(context);
      // Ids must be set before the ConstraintSet clone below, and the constraints refer to this
      // one by R.id.app_bar directly.
      appBar.setId(R.id.app_bar);
      appBar.setTitle(getContext().getString(com.quasavio.ee.core_ui.R.string.nav_drawer_item_profile));

      // Fixed at 68dp; the name row starts 30dp below its bottom edge.
      addView(appBar, new LayoutParams(MATCH_PARENT, dp(68)));

      // Information
      personIcon = new ImageView(context);
      personIcon.setId(R.id.iv_person);
      personIcon.setImageResource(R.drawable.ic_pay_person);
      personIcon.setImageTintList(ColorStateList.valueOf(Colors.INSTANCE.getBRAND_PURPLE()));

      addView(personIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      etName = new TextInputEditText(context);
      etName.setId(R.id.et_name);
      etName.setHint(com.quasavio.ee.core_ui.R.string.name);
      etName.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      etName.setHintTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      // Class text ORed with the person-name variation; IME_ACTION_DONE gives the keyboard a done
      // key instead of next.
      etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
      etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
      etName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      etName.setTextSize(COMPLEX_UNIT_DIP, 15);
      etName.setTypeface(fontFiraSansMedium(context));
      // Zero padding and a null background keep the text flush with the 76dp start constraint; the
      // visible underline is the separate divider view added next.
      etName.setPadding(0, 0, 0, 0);
      ViewExtensionsKt.setBackgroundCompat(etName, null);

      // MATCH_CONSTRAINT lets the constraints set the width: 76dp in from the start, 16dp in from
      // the end, so on a 360dp-wide parent the field is 360 - 76 - 16 = 268dp. The height is fixed
      // at 66dp.
      addView(etName, new LayoutParams(MATCH_CONSTRAINT, dp(66)));

      nameDivider = new View(context);
      nameDivider.setId(R.id.divider);
      // Alpha 48 of 255 is about 19% opacity of mid-gray, giving a faint line on the white
      // background; every divider uses the same value.
      nameDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));

      addView(nameDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      // Phone
      phoneIcon = new ImageView(context);
      phoneIcon.setId(R.id.iv_phone);
      phoneIcon.setImageResource(R.drawable.ic_phone);
      phoneIcon.setImageTintList(ColorStateList.valueOf(Colors.INSTANCE.getBRAND_PURPLE()));
      // The phone icon and phone field are both drawn at half alpha, matching the field being
      // non-editable.
      phoneIcon.setAlpha(.5f);

      addView(phoneIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      etPhoneNumber = new TextInputEditText(context);
      etPhoneNumber.setId(R.id.et_number);
      etPhoneNumber.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      etPhoneNumber.setHintTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      // Both focus flags are cleared so taps never focus the field or raise the keyboard; unlike
      // the other two rows, it also gets no hint, input type or IME action.
      etPhoneNumber.setFocusable(false);
      etPhoneNumber.setFocusableInTouchMode(false);
      etPhoneNumber.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      etPhoneNumber.setTextSize(COMPLEX_UNIT_DIP, 15);
      etPhoneNumber.setTypeface(fontFiraSansMedium(context));
      etPhoneNumber.setPadding(0, 0, 0, 0);
      // TEXT_DIRECTION_LTR comes from View and keeps the number laid out left to right even when
      // the locale is right-to-left.
      etPhoneNumber.setTextDirection(TEXT_DIRECTION_LTR);
      ViewExtensionsKt.setBackgroundCompat(etPhoneNumber, null);
      etPhoneNumber.setAlpha(.5f);

      addView(etPhoneNumber, new LayoutParams(MATCH_CONSTRAINT, dp(66)));

      phoneDivider = new View(context);
      phoneDivider.setId(R.id.divider1);
      phoneDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));

      addView(phoneDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      // Email
      emailIcon = new ImageView(context);
      emailIcon.setId(R.id.iv_email);
      emailIcon.setImageResource(R.drawable.ic_email);
      emailIcon.setImageTintList(ColorStateList.valueOf(Colors.INSTANCE.getBRAND_PURPLE()));

      addView(emailIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      etEmail = new TextInputEditText(context);
      etEmail.setId(R.id.et_email);
      etEmail.setHint(com.quasavio.ee.core_ui.R.string.email);
      etEmail.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      etEmail.setHintTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
      etEmail.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      etEmail.setTextSize(COMPLEX_UNIT_DIP, 15);
      etEmail.setTypeface(fontFiraSansMedium(context));
      etEmail.setPadding(0, 0, 0, 0);
      ViewExtensionsKt.setBackgroundCompat(etEmail, null);

      addView(etEmail, new LayoutParams(MATCH_CONSTRAINT, dp(66)));

      emailDivider = new View(context);
      emailDivider.setId(R.id.divider2);
      emailDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));

      addView(emailDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      // Small 11dp opaque gray helper text placed inside the lower part of the email row by its
      // constraints.
      tvEmailDescription = new AppCompatTextView(context);
      tvEmailDescription.setId(R.id.tv_info);
      tvEmailDescription.setText(com.quasavio.ee.core_ui.R.string.profile_email_input_description);
      tvEmailDescription.setTextColor(0xFF737373);
      tvEmailDescription.setTextSize(COMPLEX_UNIT_DIP, 11);
      tvEmailDescription.setTypeface(fontFiraSansMedium(context));

      addView(tvEmailDescription, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      // Communication preferences
      communicationPreferencesIcon = new ImageView(context);
      communicationPreferencesIcon.setId(R.id.iv1);
      communicationPreferencesIcon.setImageResource(2131231030);
      communicationPreferencesIcon.setImageTintList(ColorStateList.valueOf(Colors.INSTANCE.getBRAND_PURPLE()));
      addView(communicationPreferencesIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      communicationPreferencesOpenIcon = new ImageView(context);
      communicationPreferencesOpenIcon.setId(R.id.iv2);
      communicationPreferencesOpenIcon.setImageResource(R.drawable.ic_menu_arrow);
      GlobalExtensionsAndFunctionsKt.mirror(communicationPreferencesOpenIcon);
      addView(communicationPreferencesOpenIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      communicationPreferencesTopDivider = new View(context);
      communicationPreferencesTopDivider.setId(R.id.v1);
      communicationPreferencesTopDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));
      addView(communicationPreferencesTopDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      communicationPreferences = new Button(context);
      communicationPreferences.setId(R.id.btn1);
      communicationPreferences.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      communicationPreferences.setText(com.quasavio.ee.core_ui.R.string.communication_preferences_title);
      communicationPreferences.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      communicationPreferences.setTextSize(COMPLEX_UNIT_DIP, 15);
      communicationPreferences.setTypeface(fontFiraSansMedium(context));
      ViewExtensionsKt.setBackgroundCompat(communicationPreferences, null);

      // Both sizes are MATCH_CONSTRAINT, so the button is stretched between its two dividers: 66dp
      // tall and as wide as the divider span.
      addView(communicationPreferences, new LayoutParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT));

      // Account settings
      settingsIcon = new ImageView(context);
      settingsIcon.setId(R.id.iv_settings);
      settingsIcon.setImageResource(R.drawable.ic_settings);
      settingsIcon.setImageTintList(ColorStateList.valueOf(Colors.INSTANCE.getBRAND_PURPLE()));
      addView(settingsIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      settingsOpenIcon = new ImageView(context);
      settingsOpenIcon.setId(R.id.iv_next);
      settingsOpenIcon.setImageResource(R.drawable.ic_menu_arrow);
      GlobalExtensionsAndFunctionsKt.mirror(settingsOpenIcon);
      addView(settingsOpenIcon, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

      settingsTopDivider = new View(context);
      settingsTopDivider.setId(R.id.divider3);
      settingsTopDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));
      addView(settingsTopDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      accountSettings = new Button(context);
      accountSettings.setId(R.id.btn_settings);
      accountSettings.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
      accountSettings.setText(com.quasavio.ee.core_ui.R.string.account_settings_title);
      accountSettings.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      accountSettings.setTextSize(COMPLEX_UNIT_DIP, 15);
      accountSettings.setTypeface(fontFiraSansMedium(context));
      ViewExtensionsKt.setBackgroundCompat(accountSettings, null);

      addView(accountSettings, new LayoutParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT));

      settingsBottomDivider = new View(context);
      settingsBottomDivider.setId(R.id.divider4);
      settingsBottomDivider.setBackgroundColor(Color.argb(48, 112, 112, 112));
      addView(settingsBottomDivider, new LayoutParams(MATCH_CONSTRAINT, dp(1)));

      // Save
      btnSave = new TGButtonView(context);
      btnSave.setId(R.id.btn_save);
      btnSave.setTitle(getContext().getString(2131887294));
      btnSave.setBackgroundColor(WHITE);
      // WRAP_CONTENT height leaves the height to TGButtonView; the width spans the parent through
      // start and end constraints.
      addView(btnSave, new LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT));
    }

    {
      // Update constraints
      ConstraintSet cs = new ConstraintSet();
      // clone copies the current layout params of every child added above, so it must run after
      // all addView calls. ConstraintSet requires every child to have an id and throws if one is
      // missing.
      cs.clone(this);

      // Window
      cs.connect(R.id.app_bar, TOP, PARENT_ID, TOP);
      cs.connect(R.id.v_shadow, TOP, R.id.app_bar, BOTTOM);
      // Person
      cs.connect(personIcon.getId(), START, PARENT_ID, START);
      cs.connect(personIcon.getId(), END, etName.getId(), START);
      cs.connect(personIcon.getId(), TOP, etName.getId(), TOP);
      cs.connect(personIcon.getId(), BOTTOM, etName.getId(), BOTTOM);
      // Name
      cs.connect(R.id.et_name, START, PARENT_ID, START, dp(76));
      // Rows stack by chaining: name top is app bar bottom + 30dp, phone top is name bottom, and
      // email top is phone bottom. Email therefore spans 162dp to 228dp below the app bar.
      cs.connect(R.id.et_name, TOP, R.id.app_bar, BOTTOM, dp(30));
      cs.connect(R.id.et_name, END, PARENT_ID, END, dp(16));
      // Each divider starts at its field's start but ends at the parent end, ignoring the field's
      // 16dp end margin. Its bottom matches the field bottom, so it covers the row's last 1dp.
      cs.connect(nameDivider.getId(), START, etName.getId(), START);
      cs.connect(nameDivider.getId(), END, PARENT_ID, END);
      cs.connect(nameDivider.getId(), BOTTOM, etName.getId(), BOTTOM);
      // Phone
      cs.connect(phoneIcon.getId(), START, PARENT_ID, START);
      cs.connect(phoneIcon.getId(), END, etPhoneNumber.getId(), START);
      cs.connect(phoneIcon.getId(), TOP, etPhoneNumber.getId(), TOP);
      cs.connect(phoneIcon.getId(), BOTTOM, etPhoneNumber.getId(), BOTTOM);
      // Phone
      cs.connect(R.id.et_number, START, PARENT_ID, START, dp(76));
      cs.connect(R.id.et_number, TOP, etName.getId(), BOTTOM);
      cs.connect(R.id.et_number, END, PARENT_ID, END, dp(16));
      cs.connect(phoneDivider.getId(), START, etPhoneNumber.getId(), START);
      cs.connect(phoneDivider.getId(), END, PARENT_ID, END);
      cs.connect(phoneDivider.getId(), BOTTOM, etPhoneNumber.getId(), BOTTOM);
      // E-mail
      cs.connect(emailIcon.getId(), START, PARENT_ID, START);
      cs.connect(emailIcon.getId(), END, etEmail.getId(), START);
      cs.connect(emailIcon.getId(), TOP, etEmail.getId(), TOP);
      cs.connect(emailIcon.getId(), BOTTOM, etEmail.getId(), BOTTOM);

      cs.connect(R.id.et_email, START, PARENT_ID, START, dp(76));
      cs.connect(R.id.et_email, TOP, etPhoneNumber.getId(), BOTTOM);
      cs.connect(R.id.et_email, END, PARENT_ID, END, dp(16));
      cs.connect(emailDivider.getId(), START, etEmail.getId(), START);
      cs.connect(emailDivider.getId(), END, PARENT_ID, END);
      cs.connect(emailDivider.getId(), BOTTOM, etEmail.getId(), BOTTOM);

      cs.connect(R.id.tv_info, START, etEmail.getId(), START);
      // Bottom is anchored 10dp above the email field's bottom, so the text sits inside the email
      // row under the typed value. With no end constraint, its width stays WRAP_CONTENT.
      cs.connect(R.id.tv_info, BOTTOM, etEmail.getId(), BOTTOM, dp(10));
      // Communication prefs
      cs.connect(communicationPreferencesTopDivider.getId(), START, settingsTopDivider.getId(), START);
      cs.connect(communicationPreferencesTopDivider.getId(), TOP, emailDivider.getId(), BOTTOM, dp(66));
      cs.connect(communicationPreferencesTopDivider.getId(), END, settingsTopDivider.getId(), END);
      cs.connect(communicationPreferencesIcon.getId(), START, PARENT_ID, START);
      cs.connect(communicationPreferencesIcon.getId(), END, communicationPreferencesTopDivider.getId(), START);
      cs.connect(communicationPreferencesIcon.getId(), TOP, communicationPreferences.getId(), TOP);
      cs.connect(communicationPreferencesIcon.getId(), BOTTOM, communicationPreferences.getId(), BOTTOM);
      // Only the end is anchored, 15dp inside the divider end, so the arrow hugs the end edge; top
      // and bottom center it on the button.
      cs.connect(communicationPreferencesOpenIcon.getId(), END, communicationPreferencesTopDivider.getId(), END, dp(15));
      cs.connect(communicationPreferencesOpenIcon.getId(), TOP, communicationPreferences.getId(), TOP);
      cs.connect(communicationPreferencesOpenIcon.getId(), BOTTOM, communicationPreferences.getId(), BOTTOM);
      cs.connect(communicationPreferences.getId(), START, communicationPreferencesTopDivider.getId(), START);
      cs.connect(communicationPreferences.getId(), TOP, communicationPreferencesTopDivider.getId(), BOTTOM);
      cs.connect(communicationPreferences.getId(), END, communicationPreferencesTopDivider.getId(), END);
      // Top at this divider's bottom and bottom at settingsTopDivider's top give exactly the 66dp
      // margin set for settingsTopDivider as the button height.
      cs.connect(communicationPreferences.getId(), BOTTOM, settingsTopDivider.getId(), TOP);
      // Settings
      cs.connect(settingsTopDivider.getId(), START, PARENT_ID, START, dp(76));
      cs.connect(settingsTopDivider.getId(), TOP, communicationPreferencesTopDivider.getId(), BOTTOM, dp(66));
      cs.connect(settingsTopDivider.getId(), END, PARENT_ID, END);
      cs.connect(settingsIcon.getId(), START, PARENT_ID, START);
      // settingsBottomDivider's start equals settingsTopDivider's start (76dp), so this icon
      // centers in the same gutter as the others.
      cs.connect(settingsIcon.getId(), END, settingsBottomDivider.getId(), START);
      cs.connect(settingsIcon.getId(), TOP, accountSettings.getId(), TOP);
      cs.connect(settingsIcon.getId(), BOTTOM, accountSettings.getId(), BOTTOM);
      cs.connect(settingsOpenIcon.getId(), END, settingsBottomDivider.getId(), END, dp(15));
      cs.connect(settingsOpenIcon.getId(), TOP, accountSettings.getId(), TOP);
      cs.connect(settingsOpenIcon.getId(), BOTTOM, accountSettings.getId(), BOTTOM);
      cs.connect(accountSettings.getId(), START, settingsTopDivider.getId(), START);
      cs.connect(accountSettings.getId(), TOP, settingsTopDivider.getId(), BOTTOM);
      cs.connect(accountSettings.getId(), END, settingsTopDivider.getId(), END);
      cs.connect(accountSettings.getId(), BOTTOM, settingsBottomDivider.getId(), TOP);
      cs.connect(settingsBottomDivider.getId(), START, settingsTopDivider.getId(), START);
      // Another 66dp gap, which accountSettings fills between the top and bottom settings
      // dividers.
      cs.connect(settingsBottomDivider.getId(), TOP, settingsTopDivider.getId(), BOTTOM, dp(66));
      cs.connect(settingsBottomDivider.getId(), END, settingsTopDivider.getId(), END);
      // Save
      cs.connect(btnSave.getId(), START, PARENT_ID, START);
      cs.connect(btnSave.getId(), END, PARENT_ID, END);
      // 15dp above the parent bottom; because the parent height is fixed, this position does not
      // depend on the rows above.
      cs.connect(btnSave.getId(), BOTTOM, PARENT_ID, BOTTOM, dp(15));

      // Writes the connections back onto the children; until this call, none of the constraints
      // above affect layout.
      cs.applyTo(this);
    }
  }

  /**
   * Starts compositions on the app bar and then the save button.
   */
  public void createCompositions() {
    appBar.createCompositions();
    btnSave.createCompositions();
  }

  /**
   * Releases compositions on the same two children, in the same order as createCompositions.
   */
  public void disposeCompositions() {
    appBar.disposeCompositions();
    btnSave.disposeCompositions();
  }
}
