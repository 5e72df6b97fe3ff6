package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.dto.CategoryDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ItemDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ListDto;
import com.solsavio.hurricaneplannerfrgoog.dto.SyncDto;
import com.solsavio.hurricaneplannerfrgoog.dto.UserListDto;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    private SQLiteDatabase db;
    private final DBOpenHelper dbOpenHelper;

    /**
     * Callers must already hold a transaction; this method opens none. The order delta and the max
     * delta both get currMaxDelta, so the next sync that reads changes made after an older delta
     * will include this order change. Returns the number of rows updated, which is 0 when no row
     * has that id.
     */
    private int editItemOrderWithoutTransaction(Long itemId, int itemOrder, long currMaxDelta){
        long currDateTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("I_ORDER", itemOrder);
        values.put("I_ORDER_DELTA", currMaxDelta);
        values.put("I_ORDER_LMD", currDateTime);
        values.put("I_MAX_DELTA", currMaxDelta);
        int rowsAffected =  db.update("hpln_list", values, "_id = " + itemId, null);
        return rowsAffected;
    }

    /**
     * Gives the highest C_ORDER in the list, or 0 when the list has no categories or the query
     * throws. The rows are sorted descending and limited to one.
     */
    private int getMaxCategoryOrder(String sListGuid){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_category", null, "ML_ID = ?", new String[]{String.valueOf(sListGuid)}, null, null, "C_ORDER DESC ", "1");
            if (cursor == null || cursor.getCount() < 1) {
                return 0;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("C_ORDER"));
            }
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Returns 0 when the list row is missing or the query throws, so any stored change delta above
     * 0 counts as newer.
     */
    private long getCurrentLatestClientDelta(String sMyListGuid){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_my_lists", null, "ML_ID = ?", new String[]{String.valueOf(sMyListGuid)}, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                return 0;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA"));
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for current latest client delta ", e);
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public String getUsername(){
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Returns null unless exactly one settings row has the key 'p', and also when the query
     * throws.
     */
    public String getCloudPassword(){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_settings", null, "SE_KEY = 'p'", null, null, null, null, null);
            if (cursor == null || cursor.getCount() > 1 || cursor.getCount() < 1) {   // should have only one key value pair
                return null;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for cloud password ", e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Builds the upload JSON. It also writes delta bookkeeping for every list before any server
     * reply arrives. Every list gets a ListDto, even one with nothing to send, so the server
     * always receives each list's guid and server delta.
     */
    public String getSyncableContent(){
        SyncDto rootSyncDto = new SyncDto();
        List<ListDto> listDtos = new ArrayList<>();
        rootSyncDto.setMyLists(listDtos);
        List<MyList> myLists;
        myLists = getAllListsForSync();
        for(MyList eachMyList : myLists){
            ListDto listDto = new ListDto();
            listDtos.add(listDto);
            listDto.setListGuid(eachMyList.getMyListsLinkId());
            listDto.setClientsServerDeltaBeforeSync(eachMyList.getServerDeltaAlreadySyncedWithClient() + "");
            boolean bChangesAvailableForProcessing = false;
            // Example: synced 10 and current 14 means only fields whose delta is above 10 are
            // collected. With equal values the list is skipped and only gets marked as synced.
            if(eachMyList.getCurrentLatestClientDelta() > eachMyList.getClientDeltaSyncedWithServer()){
                long lSinceDelta = eachMyList.getClientDeltaSyncedWithServer();
                // Title and status are only checked when the list's max delta passes the
                // threshold. Categories, items and user lists below are queried either way.
                if (eachMyList.getMaxDelta() > lSinceDelta) {
                    if (eachMyList.getTitleDelta() > lSinceDelta) {
                        bChangesAvailableForProcessing = true;
                        listDto.setTitle(eachMyList.getTitle());
                        listDto.setTitleLmd(eachMyList.getTitleLmd() + "");
                    }
                    if (eachMyList.getStatusDelta() > lSinceDelta) {
                        bChangesAvailableForProcessing = true;
                        listDto.setStatus(eachMyList.getStatus() + "");
                        listDto.setStatusLmd(eachMyList.getStatusLmd() + "");
                    }
                }
                List<CategoryDto> categoryDtos = getSyncableCategoryUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (categoryDtos != null && categoryDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setCategories(categoryDtos);
                }
                List<ItemDto> itemDtos = getSyncableItemUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (itemDtos != null && itemDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setItems(itemDtos);
                }
                List<UserListDto> userListDtos = getSyncableUserListUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (userListDtos != null && userListDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setUserLists(userListDtos);
                }
            }
            if(!bChangesAvailableForProcessing){
                // nothing to send: treat the current client delta as already synced
                updateClientDeltaSyncedWithServer(eachMyList.getMyListsLinkId(), eachMyList.getCurrentLatestClientDelta());
            } else{
                // This path records only the sent delta and leaves the synced delta as it is. A
                // second call before the synced delta moves would therefore resend the same
                // changes.
                listDto.setClientsClientDeltaSentToServer(eachMyList.getCurrentLatestClientDelta() + "");
                updateClientDeltaSentToServer(eachMyList.getMyListsLinkId(), eachMyList.getCurrentLatestClientDelta());
            }
        }
        return rootSyncDto.toJson();
    }

    /**
     * Each category from the query is sent with its guid even if none of its fields pass the
     * threshold. Each field is sent with its LMD only when that field's own delta is above
     * lSinceDelta.
     */
    private List<CategoryDto> getSyncableCategoryUpdates(long lSinceDelta, String sMydbListGuid) {
        List<CategoryDto> categoryDtos = new ArrayList<>();
        List<Category> categories = getAllCategoriesForSync(lSinceDelta, sMydbListGuid);
        for(Category eachCategory : categories){
            CategoryDto eachCategoryDto = new CategoryDto();
            eachCategoryDto.setCategoryGuid(eachCategory.getListLinkId());
            if(eachCategory.getMyListsLinkIdDelta() > lSinceDelta){
                // Only the LMD of the list link goes out here, because the enclosing ListDto
                // already carries the list guid.
                eachCategoryDto.setListGuidLmd(eachCategory.getMyListsLinkIdLmd() + "");
            }
            if(eachCategory.getTitleDelta() > lSinceDelta){
                eachCategoryDto.setTitle(eachCategory.getTitle());
                eachCategoryDto.setTitleLmd(eachCategory.getTitleLmd() + "");
            }
            if(eachCategory.getOrderDelta() > lSinceDelta){
                eachCategoryDto.setSortOrder(eachCategory.getOrder() + "");
                eachCategoryDto.setSortOrderLmd(eachCategory.getOrderLmd() + "");
            }
            if(eachCategory.getStatusDelta() > lSinceDelta){
                eachCategoryDto.setStatus(eachCategory.getStatus() + "");
                eachCategoryDto.setStatusLmd(eachCategory.getStatusLmd() + "");
            }
            categoryDtos.add(eachCategoryDto);
        }
        return categoryDtos;
    }

    /**
     * Same rule as for categories: the guid is always sent, and each field with its LMD only when
     * its own delta is above lSinceDelta.
     */
    private List<ItemDto> getSyncableItemUpdates(long lSinceDelta, String sMydbListGuid) {
        List<ItemDto> itemDtos = new ArrayList<>();
        List<ItemList> itemLists = getAllItemsForSync(lSinceDelta, sMydbListGuid);
        for(ItemList eachItemList : itemLists){
            ItemDto eachItemDto = new ItemDto();
            eachItemDto.setItemGuid(eachItemList.getItemId());
            if(eachItemList.getCategoryLinkIdDelta() > lSinceDelta){
                eachItemDto.setCategoryGuid(eachItemList.getCategoryLinkId());
                eachItemDto.setCategoryGuidLmd(eachItemList.getCategoryLinkIdLmd() + "");
            }
            if(eachItemList.getMyListsLinkIdDelta() > lSinceDelta){
                eachItemDto.setListGuidLmd(eachItemList.getMyListsLinkIdLmd() + "");
            }
            if(eachItemList.getTitleDelta() > lSinceDelta){
                eachItemDto.setTitle(eachItemList.getTitle());
                eachItemDto.setTitleLmd(eachItemList.getTitleLmd() + "");
            }
            if(eachItemList.getOrderDelta() > lSinceDelta){
                eachItemDto.setSortOrder(eachItemList.getOrder() + "");
                eachItemDto.setSortOrderLmd(eachItemList.getOrderLmd() + "");
            }
            if(eachItemList.getNotesDelta() > lSinceDelta){
                eachItemDto.setNotes(eachItemList.getNotes());
                eachItemDto.setNotesLmd(eachItemList.getNotesLmd() + "");
            }
            if(eachItemList.getStateDelta() > lSinceDelta){
                eachItemDto.setState(eachItemList.getState() + "");
                eachItemDto.setStateLmd(eachItemList.getStateLmd() + "");
            }
            if(eachItemList.getQuantityDelta() > lSinceDelta){
                eachItemDto.setQuantity(eachItemList.getQuantity() + "");
                eachItemDto.setQuantityLmd(eachItemList.getQuantityLmd() + "");
            }
            if(eachItemList.getMeasurementAmountDelta() > lSinceDelta){
                eachItemDto.setMeasurementAmount(eachItemList.getMeasurementAmount() + "");
                eachItemDto.setMeasurementAmountLmd(eachItemList.getMeasurementAmountLmd() + "");
            }
            if(eachItemList.getMeasurementUnitDelta() > lSinceDelta){
                eachItemDto.setMeasurementUnit(eachItemList.getMeasurementUnit());
                eachItemDto.setMeasurementUnitLmd(eachItemList.getMeasurementUnitLmd() + "");
            }
            if(eachItemList.getStatusDelta() > lSinceDelta){
                eachItemDto.setStatus(eachItemList.getStatus() + "");
                eachItemDto.setStatusLmd(eachItemList.getStatusLmd() + "");
            }
            itemDtos.add(eachItemDto);
        }
        return itemDtos;
    }

    /**
     * User-list entries are keyed by email id. Their fields follow the same per-field delta rule.
     */
    private List<UserListDto> getSyncableUserListUpdates(long lSinceDelta, String sMydbListGuid) {
        List<UserListDto> userListDtos = new ArrayList<>();
        List<UserList> userLists = getAllUserListsForSync(lSinceDelta, sMydbListGuid);
        for(UserList eachUserList : userLists){
            UserListDto eachUserListDto = new UserListDto();
            eachUserListDto.setEmailId(eachUserList.getEmailId());
            if(eachUserList.getOrderDelta() > lSinceDelta){
                eachUserListDto.setSortOrder(eachUserList.getOrder() + "");
                eachUserListDto.setSortOrderLmd(eachUserList.getOrderLmd() + "");
            }
            if(eachUserList.getOwnerStatusDelta() > lSinceDelta){
                eachUserListDto.setOwnerStatus(eachUserList.getOwnerStatus() + "");
                eachUserListDto.setOwnerStatusLmd(eachUserList.getOwnerStatusLmd() + "");
            }
            if(eachUserList.getStatusDelta() > lSinceDelta){
                eachUserListDto.setStatus(eachUserList.getStatus() + "");
                eachUserListDto.setStatusLmd(eachUserList.getStatusLmd() + "");
            }
            if(eachUserList.getAppIdDelta() > lSinceDelta){
                eachUserListDto.setAppId(eachUserList.getAppId() + "");
                eachUserListDto.setAppIdLmd(eachUserList.getAppIdLmd() + "");
            }
            userListDtos.add(eachUserListDto);
        }
        return userListDtos;
    }

    /**
     * When the overall status is anything but 55, it is returned unchanged and nothing is written.
     * If the status is null or not numeric, parseInt throws out of this method.
     */
    public int applyCloudSyncChanges(String sContent) {
        SyncDto syncDto = new SyncDto();
        syncDto.fromJson(sContent);
        int iConsolidatedGlobalSyncStatus = Integer.parseInt(syncDto.getSyncStatus());
        if(iConsolidatedGlobalSyncStatus == 55) {  // 55: success; per-list results are only applied then
            List<ListDto> listDtos = syncDto.getMyLists();
            if(listDtos != null) {
                for(ListDto eachMyList : listDtos) {
                    // This parse sits outside the try block. A bad per-list status therefore
                    // throws out of the method and leaves the remaining lists unapplied.
                    int iSingleListSyncStatus = Integer.parseInt(eachMyList.getSyncStatus());
                    if(iSingleListSyncStatus != 55) {
                        iConsolidatedGlobalSyncStatus = getConsolidatedSyncStatus(iConsolidatedGlobalSyncStatus, iSingleListSyncStatus);
                    }
                    // A list is applied even when its own status is not 55; that status only feeds
                    // the returned result. A failure in one list does not stop the others.
                    try {
                        updateServerSyncUpdates(eachMyList);
                    } catch (Exception e) {
                        // 57: failed to process this list
                        iConsolidatedGlobalSyncStatus = getConsolidatedSyncStatus(iConsolidatedGlobalSyncStatus, 57);
                    }
                }
            }
        }
        return iConsolidatedGlobalSyncStatus;
    }

}
