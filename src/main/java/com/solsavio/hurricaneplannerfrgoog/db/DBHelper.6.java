package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.dto.CategoryDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ItemDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ListDto;
import com.solsavio.hurricaneplannerfrgoog.dto.UserListDto;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.List;

public class DBHelper
{
    private SQLiteDatabase db;

    /** Method called to update client tables for a particular synced list with server updates.
     * Also creates the client table data for a list that is not yet stored on the client.
     *
     * @param serverListDto  List object from the response
     * @throws Exception     when a server value can't be parsed or a database call fails
     */
    private void updateServerSyncUpdates(ListDto serverListDto)
            throws Exception
    {
        // A null response is ignored and no transaction is opened.
        if (serverListDto == null)
        {
            return;
        }

        this.db.beginTransaction();
        try
        {
            String myListsLinkId = serverListDto.getListGuid();
            MyList dbMyList = getMyList(myListsLinkId);

            // This is the delta stamped into every *_DELTA column written below. It is overwritten
            // in both branches: it becomes the server value or the stored value for a known list,
            // and 1 for a new one.
            long clientDeltaSyncedWithServer = 1;
            if (dbMyList != null)
            {
                clientDeltaSyncedWithServer = dbMyList.getClientDeltaSyncedWithServer();

                ContentValues newValuesMyListsTable = new ContentValues();

                // When the server sends no usable value, the stored delta is kept, and changes
                // below are stamped with it.
                if (GeneralUtility.isValid(serverListDto.getClientDeltaSyncedWithServer()))
                {
                    // the server's value replaces the local one for all changes below
                    clientDeltaSyncedWithServer = Long.parseLong(serverListDto.getClientDeltaSyncedWithServer());
                    // The column is written only when the value differs, so an unchanged list does
                    // not produce an update.
                    if (dbMyList.getClientDeltaSyncedWithServer() != clientDeltaSyncedWithServer)
                        newValuesMyListsTable.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
                }

                if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync()))
                {
                    long serverDeltaAlreadyAppliedToClientDeltaResp = Long.parseLong(serverListDto.getServerDeltaAfterSync());
                    if (dbMyList.getServerDeltaAlreadySyncedWithClient() != serverDeltaAlreadyAppliedToClientDeltaResp)
                        newValuesMyListsTable.put("ML_SERVER_DELTA", serverDeltaAlreadyAppliedToClientDeltaResp);
                }

                // Records whether title or status changed, because only those changes may raise
                // ML_MAX_DELTA.
                boolean maxDeltaVal = false;
                if (GeneralUtility.isValid(serverListDto.getTitleLmd()))
                {
                    long titleLmdResp = Long.parseLong(serverListDto.getTitleLmd());
                    // The server wins only when its LMD is strictly newer. For example, a local
                    // LMD of 100 with a server LMD of 120 replaces the title, delta and LMD, while
                    // a server LMD of 100 keeps the local title. The same rule guards every field
                    // below.
                    if (dbMyList.getTitleLmd() < titleLmdResp)
                    {
                        maxDeltaVal = true;
                        newValuesMyListsTable.put("O_TITLE", serverListDto.getTitle());
                        newValuesMyListsTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                        newValuesMyListsTable.put("O_TITLE_LMD", titleLmdResp);
                    }
                }

                if (GeneralUtility.isValid(serverListDto.getStatusLmd()))
                {
                    long statusLmdResp = Long.parseLong(serverListDto.getStatusLmd());
                    if (dbMyList.getStatusLmd() < statusLmdResp)
                    {
                        maxDeltaVal = true;
                        // Status arrives as text. A non-numeric value throws here and rolls back
                        // the whole sync.
                        newValuesMyListsTable.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
                        newValuesMyListsTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                        newValuesMyListsTable.put("O_STATUS_LMD", statusLmdResp);
                    }
                }

                // The max delta only ever rises. For example, a local 5 with a synced 7 becomes 7,
                // while a local 9 stays 9.
                if (maxDeltaVal && dbMyList.getMaxDelta() < clientDeltaSyncedWithServer)
                    newValuesMyListsTable.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);

                // An empty set of values skips the update, so rows with nothing newer are left
                // untouched.
                if (newValuesMyListsTable.size() > 0)
                    this.db.update("hpln_my_lists", newValuesMyListsTable, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
            }
            else
            {
                // A list not yet on this client starts every delta counter at 1.
                clientDeltaSyncedWithServer = 1;

                ContentValues newValuesMyListsTable = new ContentValues();

                newValuesMyListsTable.put("ML_ID", myListsLinkId);
                newValuesMyListsTable.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaSyncedWithServer);
                newValuesMyListsTable.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaSyncedWithServer);
                newValuesMyListsTable.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
                if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync()))
                    newValuesMyListsTable.put("ML_SERVER_DELTA", Long.parseLong(serverListDto.getServerDeltaAfterSync()));

                // For a new list, the max delta equals the starting delta of 1.
                long maxClientServerDelta = clientDeltaSyncedWithServer;

                newValuesMyListsTable.put("ML_MAX_DELTA", maxClientServerDelta);
                // Each field is written only when the server sent its LMD. Otherwise the column
                // keeps the table default.
                if (GeneralUtility.isValid(serverListDto.getTitleLmd()))
                {
                    newValuesMyListsTable.put("O_TITLE", serverListDto.getTitle());
                    newValuesMyListsTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                    newValuesMyListsTable.put("O_TITLE_LMD", Long.parseLong(serverListDto.getTitleLmd()));
                }

                if (GeneralUtility.isValid(serverListDto.getStatusLmd()))
                {
                    newValuesMyListsTable.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
                    newValuesMyListsTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                    newValuesMyListsTable.put("O_STATUS_LMD", Long.parseLong(serverListDto.getStatusLmd()));
                }

                // New lists start with order 1 and permission 1. The user-list loop below may
                // overwrite both for this account.
                newValuesMyListsTable.put("ML_ORDER", 1);

                newValuesMyListsTable.put("ML_PERMIT", 1);

                this.db.insert("hpln_my_lists", null, newValuesMyListsTable);
            }

            // A null category list means there are no category changes. Categories are looked up
            // by guid alone, not by list.
            List<CategoryDto> categories = serverListDto.getCategories();
            if (categories != null)
            {
                for (CategoryDto oneCategory : categories)
                {
                    String categoryGuid = oneCategory.getCategoryGuid();

                    Category dbCategory = getCategory(categoryGuid);

                    if (dbCategory != null)
                    {
                        ContentValues newValuesCategoryTable = new ContentValues();

                        if (GeneralUtility.isValid(oneCategory.getListGuidLmd()))
                        {
                            long listGuidLmdResp = Long.parseLong(oneCategory.getListGuidLmd());
                            // The list link is replaced only when the server's link LMD is newer,
                            // which moves the category to this list.
                            if (dbCategory.getMyListsLinkIdLmd() < listGuidLmdResp)
                            {
                                newValuesCategoryTable.put("ML_ID", myListsLinkId);
                                newValuesCategoryTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("ML_ID_LMD", listGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getTitleLmd()))
                        {
                            long titleLmdResp = Long.parseLong(oneCategory.getTitleLmd());
                            if (dbCategory.getTitleLmd() < titleLmdResp)
                            {
                                newValuesCategoryTable.put("O_TITLE", oneCategory.getTitle());
                                newValuesCategoryTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("O_TITLE_LMD", titleLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneCategory.getStatusLmd());
                            if (dbCategory.getStatusLmd() < statusLmdResp)
                            {
                                newValuesCategoryTable.put("O_STATUS", Integer.parseInt(oneCategory.getStatus()));
                                newValuesCategoryTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("O_STATUS_LMD", statusLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getSortOrderLmd()))
                        {
                            long orderLmdResp = Long.parseLong(oneCategory.getSortOrderLmd());
                            if (dbCategory.getOrderLmd() < orderLmdResp)
                            {
                                // Sort order is parsed as int. Non-numeric text throws and rolls
                                // back.
                                newValuesCategoryTable.put("C_ORDER", Integer.parseInt(oneCategory.getSortOrder()));
                                newValuesCategoryTable.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("C_ORDER_LMD", orderLmdResp);
                            }
                        }

                        // The size is checked before C_MAX_DELTA is added. Otherwise an unchanged
                        // category would gain a max-delta column and be rewritten.
                        if (newValuesCategoryTable.size() > 0 && dbCategory.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesCategoryTable.put("C_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (newValuesCategoryTable.size() > 0)
                            this.db.update("hpln_category", newValuesCategoryTable, "C_ID = ?", new String[] { String.valueOf(categoryGuid) });
                    }
                    else
                    {
                        // first time entry for the category
                        ContentValues newValuesCategoryTable = new ContentValues();

                        // The first insert of a category seeds C_MAX_DELTA with the current delta,
                        // whatever fields follow.
                        newValuesCategoryTable.put("C_ID", categoryGuid);

                        if (GeneralUtility.isValid(oneCategory.getListGuidLmd()))
                        {
                            newValuesCategoryTable.put("ML_ID", myListsLinkId);
                            newValuesCategoryTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("ML_ID_LMD", Long.parseLong(oneCategory.getListGuidLmd()));
                        }

                        newValuesCategoryTable.put("C_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneCategory.getTitleLmd()))
                        {
                            newValuesCategoryTable.put("O_TITLE", oneCategory.getTitle());
                            newValuesCategoryTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("O_TITLE_LMD", Long.parseLong(oneCategory.getTitleLmd()));
                        }

                        if (GeneralUtility.isValid(oneCategory.getStatusLmd()))
                        {
                            newValuesCategoryTable.put("O_STATUS", Integer.parseInt(oneCategory.getStatus()));
                            newValuesCategoryTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("O_STATUS_LMD", Long.parseLong(oneCategory.getStatusLmd()));
                        }

                        if (GeneralUtility.isValid(oneCategory.getSortOrderLmd()))
                        {
                            newValuesCategoryTable.put("C_ORDER", Integer.parseInt(oneCategory.getSortOrder()));
                            newValuesCategoryTable.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("C_ORDER_LMD", oneCategory.getSortOrderLmd());
                        }

                        // Rows created from server data are marked with this creator value.
                        newValuesCategoryTable.put("CREATED_BY", "_guest");

                        this.db.insert("hpln_category", null, newValuesCategoryTable);
                    }
                }
            }

            // A null item list means there are no item changes. Items are looked up by guid alone.
            List<ItemDto> items = serverListDto.getItems();
            if (items != null)
            {
                for (ItemDto oneItem : items)
                {
                    String itemGuid = oneItem.getItemGuid();

                    ItemList dbItem = getItem(itemGuid);

                    if (dbItem != null)
                    {
                        ContentValues newValuesItemTable = new ContentValues();

                        if (GeneralUtility.isValid(oneItem.getCategoryGuidLmd()))
                        {
                            long categoryGuidLmdResp = Long.parseLong(oneItem.getCategoryGuidLmd());
                            // The category link is replaced only when the server's link LMD is
                            // newer. The category guid is taken as sent, without checking that it
                            // exists locally.
                            if (dbItem.getCategoryLinkIdLmd() < categoryGuidLmdResp)
                            {
                                newValuesItemTable.put("C_ID", oneItem.getCategoryGuid());
                                newValuesItemTable.put("C_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("C_ID_LMD", categoryGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getListGuidLmd()))
                        {
                            long listGuidLmdResp = Long.parseLong(oneItem.getListGuidLmd());
                            if (dbItem.getMyListsLinkIdLmd() < listGuidLmdResp)
                            {
                                newValuesItemTable.put("ML_ID", myListsLinkId);
                                newValuesItemTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("ML_ID_LMD", listGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getTitleLmd()))
                        {
                            long titleLmdResp = Long.parseLong(oneItem.getTitleLmd());
                            if (dbItem.getTitleLmd() < titleLmdResp)
                            {
                                newValuesItemTable.put("O_TITLE", oneItem.getTitle());
                                newValuesItemTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("O_TITLE_LMD", titleLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getSortOrderLmd()))
                        {
                            long sortOrderLmdResp = Long.parseLong(oneItem.getSortOrderLmd());
                            if (dbItem.getOrderLmd() < sortOrderLmdResp)
                            {
                                newValuesItemTable.put("I_ORDER", Integer.parseInt(oneItem.getSortOrder()));
                                newValuesItemTable.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_ORDER_LMD", sortOrderLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getNotesLmd()))
                        {
                            long notesLmdResp = Long.parseLong(oneItem.getNotesLmd());
                            if (dbItem.getNotesLmd() < notesLmdResp)
                            {
                                newValuesItemTable.put("I_NOTES", oneItem.getNotes());
                                newValuesItemTable.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_NOTES_LMD", notesLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getStateLmd()))
                        {
                            long stateLmdResp = Long.parseLong(oneItem.getStateLmd());
                            if (dbItem.getStateLmd() < stateLmdResp)
                            {
                                newValuesItemTable.put("STATE", Integer.parseInt(oneItem.getState()));
                                newValuesItemTable.put("STATE_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("STATE_LMD", stateLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getQuantityLmd()))
                        {
                            long quantityLmdResp = Long.parseLong(oneItem.getQuantityLmd());
                            if (dbItem.getQuantityLmd() < quantityLmdResp)
                            {
                                // Quantity and measurement amount are stored as float, so values
                                // are parsed with Float.parseFloat. Unparseable text throws and
                                // rolls back.
                                newValuesItemTable.put("I_QTY", Float.parseFloat(oneItem.getQuantity()));
                                newValuesItemTable.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_QTY_LMD", quantityLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementAmountLmd()))
                        {
                            long measurementAmountLmdResp = Long.parseLong(oneItem.getMeasurementAmountLmd());
                            if (dbItem.getMeasurementAmountLmd() < measurementAmountLmdResp)
                            {
                                newValuesItemTable.put("I_MSR_A", Float.parseFloat(oneItem.getMeasurementAmount()));
                                newValuesItemTable.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_MSR_A_LMD", measurementAmountLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementUnitLmd()))
                        {
                            long measurementUnitLmdResp = Long.parseLong(oneItem.getMeasurementUnitLmd());
                            if (dbItem.getMeasurementUnitLmd() < measurementUnitLmdResp)
                            {
                                newValuesItemTable.put("I_MSR_U", oneItem.getMeasurementUnit());
                                newValuesItemTable.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_MSR_U_LMD", measurementUnitLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneItem.getStatusLmd());
                            if (dbItem.getStatusLmd() < statusLmdResp)
                            {
                                newValuesItemTable.put("I_STATUS", Integer.parseInt(oneItem.getStatus()));
                                newValuesItemTable.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_STATUS_LMD", statusLmdResp);
                            }
                        }

                        // This follows the same rule as for categories: the max delta is raised
                        // only when some item field actually changed and the stored max is lower.
                        if (newValuesItemTable.size() > 0 && dbItem.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesItemTable.put("I_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (newValuesItemTable.size() > 0)
                            this.db.update("hpln_list", newValuesItemTable, "I_ID = ?", new String[] { String.valueOf(itemGuid) });
                    }
                    else
                    {
                        // first time entry for the item
                        ContentValues newValuesItemTable = new ContentValues();

                        // A new item is keyed by the guid from the response. Only fields whose LMD
                        // was sent are filled.
                        newValuesItemTable.put("I_ID", oneItem.getItemGuid());

                        if (GeneralUtility.isValid(oneItem.getCategoryGuidLmd()))
                        {
                            newValuesItemTable.put("C_ID", oneItem.getCategoryGuid());
                            newValuesItemTable.put("C_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("C_ID_LMD", Long.parseLong(oneItem.getCategoryGuidLmd()));
                        }

                        // The first insert seeds I_MAX_DELTA with the current delta.
                        newValuesItemTable.put("I_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneItem.getListGuidLmd()))
                        {
                            newValuesItemTable.put("ML_ID", myListsLinkId);
                            newValuesItemTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("ML_ID_LMD", Long.parseLong(oneItem.getListGuidLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getTitleLmd()))
                        {
                            newValuesItemTable.put("O_TITLE", oneItem.getTitle());
                            newValuesItemTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("O_TITLE_LMD", Long.parseLong(oneItem.getTitleLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getSortOrderLmd()))
                        {
                            newValuesItemTable.put("I_ORDER", Integer.parseInt(oneItem.getSortOrder()));
                            newValuesItemTable.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_ORDER_LMD", Long.parseLong(oneItem.getSortOrderLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getNotesLmd()))
                        {
                            newValuesItemTable.put("I_NOTES", oneItem.getNotes());
                            newValuesItemTable.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_NOTES_LMD", Long.parseLong(oneItem.getNotesLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getStateLmd()))
                        {
                            newValuesItemTable.put("STATE", Integer.parseInt(oneItem.getState()));
                            newValuesItemTable.put("STATE_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("STATE_LMD", Long.parseLong(oneItem.getStateLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getQuantityLmd()))
                        {
                            newValuesItemTable.put("I_QTY", Float.parseFloat(oneItem.getQuantity()));
                            newValuesItemTable.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_QTY_LMD", Long.parseLong(oneItem.getQuantityLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementAmountLmd()))
                        {
                            newValuesItemTable.put("I_MSR_A", Float.parseFloat(oneItem.getMeasurementAmount()));
                            newValuesItemTable.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_MSR_A_LMD", Long.parseLong(oneItem.getMeasurementAmountLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementUnitLmd()))
                        {
                            newValuesItemTable.put("I_MSR_U", oneItem.getMeasurementUnit());
                            newValuesItemTable.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_MSR_U_LMD", Long.parseLong(oneItem.getMeasurementUnitLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getStatusLmd()))
                        {
                            newValuesItemTable.put("I_STATUS", Integer.parseInt(oneItem.getStatus()));
                            newValuesItemTable.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_STATUS_LMD", Long.parseLong(oneItem.getStatusLmd()));
                        }

                        newValuesItemTable.put("CREATED_BY", "_guest");

                        this.db.insert("hpln_list", null, newValuesItemTable);
                    }
                }
            }

            // A null user list means there are no sharing changes. User-list rows are keyed by
            // list id plus email id.
            List<UserListDto> userLists = serverListDto.getUserLists();
            if (userLists != null)
            {
                for (UserListDto oneUserList : userLists)
                {
                    String emailId = oneUserList.getEmailId();
                    // The lookup happens before any purge below, so dbUserList reflects the state
                    // before this entry is handled.
                    UserList dbUserList = getUserList(emailId, myListsLinkId);

                    // The status defaults to 1 when the server sends none, so only an explicit 2
                    // can trigger the purge.
                    int userStatus = 1;
                    // The current account name is compared with each entry's email id to decide
                    // which rows also drive this account's own list order, permission or removal.
                    String thisAccount = getUsername();
                    if (GeneralUtility.isValid(oneUserList.getStatus()))
                        userStatus = Integer.parseInt(oneUserList.getStatus());

                    // - Check if ("sync user's status" is 2) AND ("my mail id" == "sync user's email id") = then remove entire local my list
                    if (userStatus == 2 && emailId.equals(thisAccount))
                    {
                        // purge my list locally and don't create user lists row here
                        this.purgeMyListsWithoutTransaction(myListsLinkId);
                    }
                    else if (dbUserList != null)
                    {
                        // This updates an existing user-list row. Each field again needs a
                        // strictly newer server LMD.
                        ContentValues newValuesUserListTable = new ContentValues();

                        if (GeneralUtility.isValid(oneUserList.getSortOrderLmd()))
                        {
                            long orderLmdResp = Long.parseLong(oneUserList.getSortOrderLmd());
                            if (dbUserList.getOrderLmd() < orderLmdResp)
                            {
                                newValuesUserListTable.put("UL_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                newValuesUserListTable.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_ORDER_LMD", orderLmdResp);

                                // The sort order for this account is mirrored into ML_ORDER, so
                                // the list's position follows the server. Entries for other users
                                // change only hpln_user_list.
                                if (emailId.equals(thisAccount))
                                {
                                    // list order of this account's own lists
                                    ContentValues newValuesMyListsTableOrder = new ContentValues();
                                    newValuesMyListsTableOrder.put("ML_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                    this.db.update("hpln_my_lists", newValuesMyListsTableOrder, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                                }
                            }
                        }

                        // The owner status is kept separately from the user status and has its own
                        // LMD and delta columns.
                        if (GeneralUtility.isValid(oneUserList.getOwnerStatusLmd()))
                        {
                            long ownerStatusLmdResp = Long.parseLong(oneUserList.getOwnerStatusLmd());
                            if (dbUserList.getOwnerStatusLmd() < ownerStatusLmdResp)
                            {
                                newValuesUserListTable.put("UL_O_STATUS", Integer.parseInt(oneUserList.getOwnerStatus()));
                                newValuesUserListTable.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_O_STATUS_LMD", ownerStatusLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneUserList.getStatusLmd());
                            // The status column is replaced only on a newer LMD. This is separate
                            // from the purge check above, which uses the status regardless of LMD.
                            if (dbUserList.getStatusLmd() < statusLmdResp)
                            {
                                int respUserListStatus = Integer.parseInt(oneUserList.getStatus());

                                newValuesUserListTable.put("UL_STATUS", respUserListStatus);
                                newValuesUserListTable.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_STATUS_LMD", statusLmdResp);

                                if (emailId.equals(thisAccount))
                                {
                                    // list permission of this account's own lists
                                    ContentValues newValuesMyListsRecord = new ContentValues();
                                    // Only statuses 1 and 2 map to a permission value, and the
                                    // same number is written to ML_PERMIT.
                                    if (respUserListStatus == 1)
                                        newValuesMyListsRecord.put("ML_PERMIT", 1);
                                    else if (respUserListStatus == 2)
                                        newValuesMyListsRecord.put("ML_PERMIT", 2);
                                    this.db.update("hpln_my_lists", newValuesMyListsRecord, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                                }
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getAppIdLmd()))
                        {
                            long appIdLmdResp = Long.parseLong(oneUserList.getAppIdLmd());
                            if (dbUserList.getAppIdLmd() < appIdLmdResp)
                            {
                                newValuesUserListTable.put("UL_APP_ID", Integer.parseInt(oneUserList.getAppId()));
                                newValuesUserListTable.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_APP_ID_LMD", appIdLmdResp);
                            }
                        }

                        // The max delta is raised only when at least one user-list field changed
                        // and the stored max is lower.
                        if (newValuesUserListTable.size() > 0 && dbUserList.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesUserListTable.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (newValuesUserListTable.size() > 0)
                        {
                            // The composite key is needed because the same email id can have rows
                            // for many lists.
                            this.db.update("hpln_user_list", newValuesUserListTable,
                                    "ML_ID = ? and UL_EMAIL_ID = ?",
                                    new String[] { String.valueOf(myListsLinkId), String.valueOf(emailId) });
                        }
                    }
                    else
                    {
                        // first time entry for the list in user lists
                        ContentValues newValuesUserListTable = new ContentValues();

                        // The first entry for this list and email creates the row with the current
                        // delta as its max delta.
                        newValuesUserListTable.put("UL_EMAIL_ID", emailId);
                        newValuesUserListTable.put("ML_ID", myListsLinkId);

                        newValuesUserListTable.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneUserList.getSortOrderLmd()))
                        {
                            newValuesUserListTable.put("UL_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                            newValuesUserListTable.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_ORDER_LMD", Long.parseLong(oneUserList.getSortOrderLmd()));

                            // This has the same effect as in the update branch: this account's
                            // sort order also sets ML_ORDER on the list row inserted or updated
                            // above.
                            if (emailId.equals(thisAccount))
                            {
                                // list order of this account's own lists
                                ContentValues newValuesMyListsTableOrder = new ContentValues();
                                newValuesMyListsTableOrder.put("ML_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                this.db.update("hpln_my_lists", newValuesMyListsTableOrder, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getOwnerStatusLmd()))
                        {
                            newValuesUserListTable.put("UL_O_STATUS", Integer.parseInt(oneUserList.getOwnerStatus()));
                            newValuesUserListTable.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_O_STATUS_LMD", Long.parseLong(oneUserList.getOwnerStatusLmd()));
                        }

                        if (GeneralUtility.isValid(oneUserList.getStatusLmd()))
                        {
                            int respUserListStatus = Integer.parseInt(oneUserList.getStatus());

                            newValuesUserListTable.put("UL_STATUS", respUserListStatus);
                            newValuesUserListTable.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_STATUS_LMD", Long.parseLong(oneUserList.getStatusLmd()));

                            if (emailId.equals(thisAccount))
                            {
                                // list permission of this account's own lists
                                ContentValues newValuesMyListsRecord = new ContentValues();
                                if (respUserListStatus == 1)
                                    newValuesMyListsRecord.put("ML_PERMIT", 1);
                                else if (respUserListStatus == 2)
                                    newValuesMyListsRecord.put("ML_PERMIT", 2);
                                this.db.update("hpln_my_lists", newValuesMyListsRecord, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getAppIdLmd()))
                        {
                            newValuesUserListTable.put("UL_APP_ID", Integer.parseInt(oneUserList.getAppId()));
                            newValuesUserListTable.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_APP_ID_LMD", Long.parseLong(oneUserList.getAppIdLmd()));
                        }

                        // The row is inserted even when no optional fields were sent. It then
                        // holds only the email id, list id and max delta.
                        this.db.insert("hpln_user_list", null, newValuesUserListTable);
                    }
                }
            }

            // This is reached only when every category, item and user-list entry was applied
            // without an exception.
            this.db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The error is logged and rethrown, so callers see the failure while endTransaction
            // rolls back every write made for this list.
            Log.e("uc_syncupdate", "Exception while trying to update client tables after sync ", e);
            throw e;
        }
        finally
        {
            // This runs on every path. Without the successful mark above, the transaction is
            // rolled back.
            this.db.endTransaction();
        }
    }

}
