package com.vivo.childrenmode.presenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the phone's secret-question provider, which can't be had here: where the phone's
 * settings keep the parent's secret questions (id 1 and 2) and their answers, encoded (SHA-256,
 * lower-case hex). Its rows (columns id, question, answer) are kept in its own preferences; the
 * phone's settings write them (here a test does, by insert).
 */
public class SecretQuestionProvider extends ContentProvider {
    public static final String AUTHORITY = "com.vivo.secret.question";
    public static final Uri uri = Uri.parse("content://" + AUTHORITY + "/question");
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("secret_questions", 0);
        return true;
    }

    @Override
    public Cursor query(Uri u, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {"id", "question", "answer"});
        for (int id = 1; id <= 2; id++) {
            if (prefs.contains("question" + id)) {
                c.addRow(new Object[] {id, prefs.getString("question" + id, null), prefs.getString("answer" + id, null)});
            }
        }
        return c;
    }

    @Override
    public Uri insert(Uri u, ContentValues values) {
        int id = values.getAsInteger("id");
        prefs.edit().putString("question" + id, values.getAsString("question"))
                .putString("answer" + id, values.getAsString("answer")).apply();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri u) {
        return null;
    }

    @Override
    public int delete(Uri u, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri u, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
