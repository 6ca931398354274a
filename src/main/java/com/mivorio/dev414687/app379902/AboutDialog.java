package com.mivorio.dev414687.app379902;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {

    /**
     * Reads the versionName of this app's own package from the PackageManager. If the lookup
     * throws NameNotFoundException, the empty string set above is returned, so the version line
     * still renders, only without a number.
     */
    private static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageMan = context.getPackageManager();
            PackageInfo packageInfo = packageMan.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns the dialog without showing it; the activities call this from onCreateDialog for id 0
     * and leave showing to the framework.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));
    	// The themed wrapper is used both for inflating the body and for the builder, so the body
    	// and the dialog frame take the AboutDialog style. Strings and the package lookup still go
    	// through the plain context.
    	Context ctx = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogBody = View.inflate(ctx, R.layout.about_dialog, null);
        TextView versionText = (TextView) dialogBody.findViewById(R.id.app_version);
        if (versionText != null) {
            String versionName = getVersionName(context);
            String versionString = context.getString(R.string.about_dialog_app_version, versionName);
            // Html.fromHtml lets the version format string carry markup around the number.
            versionText.setText(Html.fromHtml(versionString));
        }

        TextView developerText = (TextView) dialogBody.findViewById(R.id.app_developer);
        if (developerText != null) {
        	// The name is wrapped in bold tags so that fromHtml renders it bold inside the
        	// developed-by sentence. The view is then made visible explicitly.
        	String developer = "<b>Sample Developer</b>";
            String developerString = context.getString(
                    R.string.about_dialog_developed_by, developer);
            developerText.setText(Html.fromHtml(developerString));
            developerText.setVisibility(View.VISIBLE);
        }
        TextView buildInfo = (TextView) dialogBody.findViewById(R.id.build_version);
        if (buildInfo != null) {
            // The build string is a fixed argument and is set as plain text, with no HTML parsing.
            String buildVersionString = context.getString(
                    R.string.about_dialog_build_version,
                    "4.6.1/334");
            buildInfo.setText(buildVersionString);
        }
        TextView copyrightText = (TextView) dialogBody.findViewById(R.id.copyright);
        if (copyrightText != null) {
            String copyrightString = context.getString(R.string.about_dialog_copyright, "2016");
            copyrightText.setText(copyrightString);
        }
        // The separator is forced visible, while the logo, banner, custom text and analytics
        // notice views are hidden whenever the layout has them.
        View sep = dialogBody.findViewById(R.id.about_separator);
        if (sep != null)
        	sep.setVisibility(View.VISIBLE);
        View mivorio = dialogBody.findViewById(R.id.about_mivorio);
        if (mivorio != null)
        	mivorio.setVisibility(View.GONE);
        View logo = dialogBody.findViewById(R.id.mivorio_logo);
        if (logo != null)
        	logo.setVisibility(View.GONE);
        View banner = dialogBody.findViewById(R.id.mivorio_banner);
        if (banner != null)
        	banner.setVisibility(View.GONE);
        TextView customText = (TextView) dialogBody.findViewById(R.id.custom_text);
        if (customText != null)
        	customText.setVisibility(View.GONE);
        NoticeSetup.init();
        View notice = dialogBody.findViewById(R.id.analytics_notice);
        if (notice != null)
        	notice.setVisibility(View.GONE);

        // A null listener on the positive button means OK only dismisses the dialog.
        return new AlertDialog.Builder(ctx)
        	   .setTitle(title)
               .setView(dialogBody)
               .setPositiveButton(android.R.string.ok, null)
               .setIcon(R.drawable.ic_launcher_icon)
               .create();
    }
}
