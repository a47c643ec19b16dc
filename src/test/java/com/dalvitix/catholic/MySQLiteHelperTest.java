/*
 * Runs the same sequence of storing, checking, listing and removing posts against each of
 * MySQLiteHelper's five table method families. The methods are called by reflection, from names
 * built as insert, IsExist, get and remove followed by the table name and Data. Each stored value
 * is made from its table, its post number and its field, so the read-back catches swapped columns.
 * The size checks catch rows leaking in from a table tested earlier.
 */
package com.dalvitix.catholic;

import com.dalvitix.catholic.db.MySQLiteHelper;
import com.dalvitix.catholic.model.PostModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {
    private static final String[] FIELDS = {"post_id", "post_title", "post_thumb", "post_desc", "post_video", "post_audio", "post_type", "post_language", "post_date", "post_edition_number", "post_status", "post_created_at", "post_updated_at"};

    private static PostModel post(String table, int n) throws Exception {
        JSONObject json = new JSONObject();
        // Example: for table Missal and n 2 the title is Missal2/post_title, so a value read from
        // the wrong column or table fails the comparison.
        for (String field : FIELDS) json.put(field, table + n + "/" + field);
        return new PostModel(json);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachTableStoresFindsListsAndRemovesPosts() throws Exception {
        MySQLiteHelper helper = ((MyApp) RuntimeEnvironment.getApplication()).mySQLiteHelper;
        for (String table : new String[]{"Missal", "Prayers", "Events", "Books", "Faith"}) {
            Class<MySQLiteHelper> type = MySQLiteHelper.class;
            // getMethod throws NoSuchMethodException for a missing name, so renaming any of these
            // helper methods fails this test.
            type.getMethod("insert" + table + "Data", PostModel.class).invoke(helper, post(table, 1));
            type.getMethod("insert" + table + "Data", PostModel.class).invoke(helper, post(table, 2));
            assertTrue((Boolean) type.getMethod("IsExist" + table + "Data", String.class).invoke(helper, table + "2/post_id"));
            assertFalse((Boolean) type.getMethod("IsExist" + table + "Data", String.class).invoke(helper, "Other/post_id"));

            List<PostModel> stored = (List<PostModel>) type.getMethod("get" + table + "Data").invoke(helper);
            assertEquals(2, stored.size());
            // The test expects get<Table>Data to return rows in insertion order, so index 1 is
            // post 2.
            PostModel second = stored.get(1);
            String[] values = {second.getPost_id(), second.getPost_title(), second.getPost_thumb(), second.getPost_desc(), second.getPost_video(), second.getPost_audio(), second.getPost_type(), second.getPost_language(), second.getPost_date(), second.getPost_edition_number(), second.getPost_status(), second.getPost_created_at(), second.getPost_updated_at()};
            for (int i = 0; i < FIELDS.length; i++) assertEquals(table + "2/" + FIELDS[i], values[i]);

            // After post 1 is removed by its post_id, it must no longer exist and exactly one row
            // must remain.
            type.getMethod("remove" + table + "Data", String.class).invoke(helper, table + "1/post_id");
            assertFalse((Boolean) type.getMethod("IsExist" + table + "Data", String.class).invoke(helper, table + "1/post_id"));
            assertEquals(1, ((List<PostModel>) type.getMethod("get" + table + "Data").invoke(helper)).size());
        }
    }
}
