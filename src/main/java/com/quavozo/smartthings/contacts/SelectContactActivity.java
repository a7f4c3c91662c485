/*
 * Hosts the library fragment that lists phone contacts not yet trusted and adds one as a trusted
 * contact. The fragment pulls its candidates through onRequestNonTrustedContact and registers a
 * SearchListener. The toolbar SearchView forwards every query to that listener. The fragment also
 * asks here for the add-request body and for the local add. Search is wired when the options menu
 * is created, so queries reach the fragment only through the listener it registered.
 */
package com.quavozo.smartthings.contacts;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.galsavik.nbiotcommons.contacts.ContactModel;
import com.galsavik.nbiotcommons.contacts.ContactsManager;
import com.galsavik.nbiotcommons.contacts.selectcontacts.FragmentSelectContact;
import com.galsavik.nbiotcommons.contacts.selectcontacts.SearchListener;
import com.galsavik.nbiotcommons.contacts.selectcontacts.SelectContactInterface;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.database.Database;

import java.util.ArrayList;

/** Picks a phone contact (searchable) and adds it as a trusted contact; the fragment finishes it. */
public class SelectContactActivity extends AppCompatActivity implements SelectContactInterface {

    /**
     * Set by the fragment through onSetSearchListener; the query listener in onCreateOptionsMenu
     * forwards each submit and change to it.
     */
    private SearchListener mSearchListener;
    /**
     * Kept so onCloseSearchView can collapse it. It is null until the menu is created, which the
     * null check there covers.
     */
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_add_trusted_contact);
        // On recreation the fragment manager restores the fragment, so it is looked up instead of
        // created. Either way the new activity becomes its interface.
        FragmentSelectContact fragment = savedInstanceState == null ? new FragmentSelectContact()
                : (FragmentSelectContact) getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.setInterface(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_contact, menu);
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchListener.onQueryTextSubmit(query);
                // Returning false lets the SearchView carry out its default submit action after
                // the fragment sees the query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchListener.onQueryTextChange(newText);
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
        return true;
    }

    @Override
    public ArrayList<ContactModel> onRequestNonTrustedContact() {
        // The database supplies the non-trusted contacts, and ContactsManager turns them into the
        // models the fragment lists.
        return new ContactsManager().getAllNonTrustedContacts(Database.mITDatabase.getAllNonTrustedContacts());
    }

    @Override
    public void onSetSearchListener(SearchListener searchListener) {
        mSearchListener = searchListener;
    }

    @Override
    public void onCloseSearchView() {
        if (mSearchView != null) {
            mSearchView.onActionViewCollapsed();
        }
    }

    @Override
    public void onAddTrustedContact(ContactModel contactModel) {
        new TrustedContactManager().addTrustedContact(contactModel);
    }

    @Override
    public String onPrepareAddTrustedContactRequest(String contactName, String contactNumber, String isAutoDownloadAllowed) {
        // The manager takes the number before the name, the reverse of this method's parameter
        // order.
        return new TrustedContactManager().prepareRequestAddTrustedContact(contactNumber, contactName, isAutoDownloadAllowed);
    }
}
