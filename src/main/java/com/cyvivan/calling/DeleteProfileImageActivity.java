/*
 * Returns RESULT_OK with remove_image set to true and finishes at once without showing any UI, so
 * a caller that started it for a result is told to remove the profile image.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class DeleteProfileImageActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        * Communicate with the invoking activity to ensure the profile image delete/remove*/
        Intent intent = new Intent();
        intent.putExtra("remove_image",true);
        setResult(RESULT_OK,intent);
        finish();
    }
}
