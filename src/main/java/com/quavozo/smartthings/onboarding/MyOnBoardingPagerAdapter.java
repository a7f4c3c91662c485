/*
 * Supplies the pages of an onboarding pager. Each page is inflated from one template and shows the
 * image and the message found at the same index of two parallel arrays. The page count comes from
 * the image array alone.
 */
package com.quavozo.smartthings.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavozo.smartthings.R;

public class MyOnBoardingPagerAdapter extends PagerAdapter {

        int[] images;
        /**
         * Read by page index alongside images, so this array needs at least as many entries as
         * images; with a shorter array, building a later page throws.
         */
        private String[] messages;
        LayoutInflater layoutInflater;
        Context context;

        public MyOnBoardingPagerAdapter(Context context, int[] images, String[] messages) {
            this.context = context;
            this.images = images;
            this.messages = messages;
            layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so a page matches
            // only when the view and the key are the same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = layoutInflater.inflate(R.layout.onbording_screen_template, container, false);
            ImageView imageView = itemView.findViewById(R.id.on_boarding_icon);
            imageView.setImageResource(images[position]);
            TextView messageTxt = itemView.findViewById(R.id.on_boarding_message_txt);
            messageTxt.setText(messages[position]);
            // The template was inflated with attachToRoot false, so the page is added to the
            // container here; destroyItem removes it again.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the template's root view to be a LinearLayout.
            container.removeView((LinearLayout)object);
        }
    }
