package app.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData for entitlement events: BillingDataSource posts each delivered purchase's SKU list.
 */
public class EventLiveData<T> extends MutableLiveData<T> {
}
