/*
 * Stores the text around an editor's selection in an EditorInfo so that an input method can read
 * it. From API 30 the platform setter receives the text directly. On older versions the text is
 * copied into the extras bundle under three keys, together with a selection head and end measured
 * within the stored text. There, password inputs and offsets or selections outside the text store
 * null instead of text, and text longer than 2048 chars is cut around the selection first.
 */
package view.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.Objects;

public abstract class EditorInfoCompat {
   private static final String[] EMPTY = new String[0];


   /**
    * Mode 0 tests for a low surrogate, mode 1 for a high surrogate, and any other mode returns
    * false.
    */
   private static boolean isSurrogateAt(CharSequence text, int index, int mode) {
      if(mode != 0) {
         return mode != 1?false:Character.isHighSurrogate(text.charAt(index));
      } else {
         return Character.isLowSurrogate(text.charAt(index));
      }
   }

   // Keeps the class and variation bits and matches them against the password input types.
   private static boolean isPasswordType(int inputType) {
      inputType &= InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION;
      return inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
            || inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
            || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
   }

   /**
    * On older versions the selection is read from initialSelStart and initialSelEnd, so those must
    * be set before this call. offset is where text begins in the editor's content, and the
    * selection bounds are shifted back by it.
    */
   public static void setSurroundingTextAt(EditorInfo editorInfo, CharSequence text, int offset) {
      Objects.requireNonNull(text);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         EditorInfoCompat.Api30Impl.setInitialSurroundingSubText(editorInfo, text, offset);
      } else {
         int initialSelStart = editorInfo.initialSelStart;
         int initialSelEnd = editorInfo.initialSelEnd;
         int selStart;
         // Orders the bounds so that selStart is never after selEnd: with offset 10 and an initial
         // selection from 25 to 15, selStart is 5 and selEnd is 15.
         if(initialSelStart > initialSelEnd) {
            selStart = initialSelEnd - offset;
         } else {
            selStart = initialSelStart - offset;
         }

         int selEnd;
         if(initialSelStart > initialSelEnd) {
            selEnd = initialSelStart - offset;
         } else {
            selEnd = initialSelEnd - offset;
         }

         int length = text.length();
         // A negative offset or start, or an end past the text, stores null text with a 0,0
         // selection.
         if(offset >= 0 && selStart >= 0 && selEnd <= length) {
            // Password content is never stored; only null with an empty selection is written.
            if(isPasswordType(editorInfo.inputType)) {
               putSurroundingBundle(editorInfo, (CharSequence)null, 0, 0);
            } else if(length <= 2048) {
               putSurroundingBundle(editorInfo, text, selStart, selEnd);
            } else {
               trimAndPutSurroundingText(editorInfo, text, selStart, selEnd);
            }
         } else {
            putSurroundingBundle(editorInfo, (CharSequence)null, 0, 0);
         }
      }

   }

   /**
    * Treats the text as starting at the editor's first char, offset 0.
    */
   public static void setSurroundingText(EditorInfo editorInfo, CharSequence text) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         EditorInfoCompat.Api30Impl.setInitialSurroundingSubText(editorInfo, text, 0);
      } else {
         setSurroundingTextAt(editorInfo, text, 0);
      }
   }

   /**
    * Creates extras when absent. The text is copied into a SpannableStringBuilder, so later
    * changes to the caller's text do not reach the bundle.
    */
   private static void putSurroundingBundle(EditorInfo editorInfo, CharSequence text, int selectionHead, int selectionEnd) {
      if(editorInfo.extras == null) {
         editorInfo.extras = new Bundle();
      }

      Object copy;
      if(text != null) {
         copy = new SpannableStringBuilder(text);
      } else {
         copy = null;
      }

      editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", (CharSequence)copy);
      editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
      editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
   }

   // Cuts the text down to at most 2048 chars around the selection, dropping a selection longer than 1024.
   private static void trimAndPutSurroundingText(EditorInfo editorInfo, CharSequence text, int selStart, int selEnd) {
      int selLength = selEnd - selStart;
      int keptSelLength = selLength;
      // A selection of more than 1024 chars is left out entirely, and the stored selection becomes
      // a caret.
      if(selLength > 1024) {
         keptSelLength = 0;
      }

      int textAfter = text.length() - selEnd;
      int budget = 2048 - keptSelLength;
      double budgetDouble = (double)budget;
      Double.isNaN(budgetDouble);
      // Text before the selection may take up to 80% of the budget and the rest goes after it; any
      // share one side can't use passes to the other. For a 5000-char text with a selection from
      // 3000 to 3010: budget 2038, after 408, before 1630, start 1370, 2048 chars in all, stored
      // selection 1630 to 1640.
      int afterLength = Math.min(textAfter, budget - Math.min(selStart, (int)(budgetDouble * 0.8D)));
      int beforeLength = Math.min(selStart, budget - afterLength);
      int start = selStart - beforeLength;
      // A low surrogate at the start would be half of a pair, so it is skipped.
      if(isSurrogateAt(text, start, 0)) {
         ++start;
         --beforeLength;
      }

      // Likewise, a high surrogate as the last kept char is dropped.
      if(isSurrogateAt(text, selEnd + afterLength - 1, 1)) {
         --afterLength;
      }

      int totalLength = beforeLength + keptSelLength + afterLength;
      CharSequence trimmed;
      // When the selection was dropped, the text before and after it is joined without the
      // selected chars.
      if(keptSelLength != selLength) {
         trimmed = TextUtils.concat(new CharSequence[]{text.subSequence(start, start + beforeLength), text.subSequence(selEnd, selEnd + afterLength)});
      } else {
         trimmed = text.subSequence(start, totalLength + start);
      }

      // The stored selection begins right after the kept leading text.
      int newSelStart = beforeLength + 0;
      putSurroundingBundle(editorInfo, trimmed, newSelStart, newSelStart + keptSelLength);
   }

   private abstract static class Api30Impl {
      static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence text, int offset) {
         editorInfo.setInitialSurroundingSubText(text, offset);
      }
   }
}
