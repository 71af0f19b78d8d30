/*
 * Live filter for the contact picker. Each text change rebuilds the adapter's list from the
 * activity's contacts whose name followed by number contains the typed text, pads it with blanks
 * and refreshes the list.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvelia.SelectUserNumberActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneNumberFilterWatcher
  implements TextWatcher
{
  final SelectUserNumberActivity activity;

  public PhoneNumberFilterWatcher(SelectUserNumberActivity activity)
  {
    this.activity = activity;
  }

  public void afterTextChanged(Editable editable)
  {
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Pattern.quote makes the input match literally, so characters such as + or ( are not regex
    // syntax; empty input matches every contact.
    Pattern pattern = Pattern.compile(Pattern.quote(text.toString()));
    ArrayList matches = new ArrayList();
    for (int i = 0; ; i++)
    {
      if (i >= SelectUserNumberActivity.getContacts(this.activity).size())
      {
        // pad the list to at least ten rows with blank entries
        if (matches.size() < 10)
        {
          // Example: 3 matches get 7 blank entries for 10 rows; 12 matches get none.
          int missing = 10 - matches.size();
          for (int m = 0; m < missing; m++)
            matches.add(new ContactEntry("", ""));
        }
        SelectUserNumberActivity.getAdapter(this.activity).setItems(matches);
        SelectUserNumberActivity.getAdapter(this.activity).notifyDataSetChanged();
        return;
      }
      ContactEntry contact = (ContactEntry)SelectUserNumberActivity.getContacts(this.activity).get(i);
      // Name and number are joined without a separator, so a query can match across the joint,
      // spanning the end of the name and the start of the number.
      if (pattern.matcher(contact.getName() + contact.getNumber()).find())
        matches.add(contact);
    }
  }
}
