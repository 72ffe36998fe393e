/*
 * Opens the machine's PDF user manual, downloading it first when needed. openManual stores the
 * context, picks a download URL and a file name from the default locale and the filter state, then
 * opens an existing copy from the external storage root. If there is no copy and the network is
 * up, it shows a two-button dialog whose confirm callback starts DownloadPDFService. The instance
 * is that dialog's listener, so openManual must run before the callbacks that read the fields it
 * sets. If no app can view the PDF, a second dialog offers a reader's store page.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.utils.services.DownloadPDFService;
import com.philips.cl.di.saecoavanti.view.custom.AmountListener;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;

import java.io.File;
import java.util.Locale;

public class PdfManualOpener implements AmountListener {
    /**
     * Set only on the download-confirmation path; onAmountChanged dismisses it.
     */
    private MessageDialog dialog;
    private Context context;
    /**
     * Set by openManual and handed to the download service when the user confirms.
     */
    private String manualUrl;
    private String manualFileName;

    // Picks the manual URL for the device language and machine variant.
    private String getPdfUrl(Context context) {
        String pdfUrl = "";

        Locale currentLocale = Locale.getDefault();
        String langCode = currentLocale.getLanguage();
        boolean isAquaClean = isAquaCleanVariant(this.context);

        // Tested before the plain fr branch because Locale.toString gives fr_CA for that locale,
        // and this locale has its own manual whatever the filter state.
        if("fr_CA".equalsIgnoreCase(currentLocale.toString())) {
            pdfUrl = "https://download.manuals.example/files/h/hd8967_47/hd8967_47_dfu_fra.pdf";
        } else if("fr".equalsIgnoreCase(langCode)) {
            if (isAquaClean) {
                pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_fra.pdf";
            } else {
                pdfUrl = "https://download.manuals.example/files/h/hd8967_01/hd8967_01_dfu_fra.pdf";
            }
        } else if("de".equalsIgnoreCase(langCode) ) {
            if (isAquaClean) {
                pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_deu.pdf";
            } else {
                pdfUrl = "https://download.manuals.example/files/h/hd8967_01/hd8967_01_dfu_deu.pdf";
            }
        }  else if ("ru".equalsIgnoreCase(langCode) ) {
            if (isAquaClean) {
                pdfUrl = "https://download.manuals.example/files/h/hd8969_09/hd8969_09_dfu_rus.pdf";
            } else {
                pdfUrl = "https://download.manuals.example/files/h/hd8967_01/hd8967_01_dfu_rus.pdf";
            }
        } else if ("it".equalsIgnoreCase(langCode)) {
            // it, pl and nl each map to a single URL; isAquaCleanVariant already returns true for
            // these languages.
            pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_ita.pdf";
        } else if ("pl".equalsIgnoreCase(langCode)) {
            pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_pol.pdf";
        } else if ("nl".equalsIgnoreCase(langCode)) {
            pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_nld.pdf";
        } else if ("ko".equalsIgnoreCase(langCode)) {
            pdfUrl = "http://docs.manuals.example/mprdata/160722/160722010z_dfu.pdf";
        } else if (isAquaClean) {
            pdfUrl = "https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_eng.pdf";
        } else {
            pdfUrl = "https://download.manuals.example/files/h/hd8967_01/hd8967_01_dfu_eng.pdf";
        }

        return pdfUrl;
    }

    /**
     * True for it, nl or pl, or when CoffeeUtility reports the filter as changed. openManual uses
     * the same test to choose the file name, so the name follows the same variant as the URL.
     */
    private boolean isAquaCleanVariant(Context context) {
        String langCode = Locale.getDefault().getLanguage();
        boolean isAquaCleanChanged = CoffeeUtility.isFilterChanged(context);
        AppLog.debug("CoffeeInfoMessage", "isAquaCleanChanged == copyPDFFromAssetsToSDCard " + isAquaCleanChanged);
        return "it".equalsIgnoreCase(langCode) ||
                "nl".equalsIgnoreCase(langCode) ||
                "pl".equalsIgnoreCase(langCode) ||
                isAquaCleanChanged;
    }

    private void openAdobeReaderStore(Context context) {
        AppLog.info("HelpManual", "Showing Adobe Reader in Google Play");
        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
        context.startActivity(playStoreIntent);
    }

    /**
     * Confirm button of the download dialog; the amount is ignored. The service receives the URL
     * and file name under the two extra keys.
     */
    @Override
    public void onAmountConfirmed(int amount) {
        Intent downloadIntent = new Intent(context, DownloadPDFService.class);
        downloadIntent.putExtra("HELP_MANUAL_PDF_URL", manualUrl);
        downloadIntent.putExtra("HELP_MANUAL_PDF_FILE_NAME", manualFileName);
        context.startService(downloadIntent);
    }

    /**
     * The other button of the download dialog only closes it if it is still showing.
     */
    @Override
    public void onAmountChanged(int amount) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void openManual(Context context) {
        // A null context is only logged here; the check below then skips all remaining work.
        if(context == null)  {
            AppLog.error("PDFManual", "Failed to open PDF manual - context is null");
        }
        this.context = context;
        if (this.context != null) {

            manualUrl = getPdfUrl(this.context);

            if (isAquaCleanVariant(this.context)) {
                manualFileName = this.context.getString(R.string.help_manual_aquaclean_pdf);
            } else {
                manualFileName = this.context.getString(R.string.help_manual_pdf);
            }

            // A copy already in the external storage root is opened straight away, with no
            // download and no network check.
            File manualPdf = new File(Environment.getExternalStorageDirectory(), manualFileName);
            if (manualPdf.exists()) {
                openPdfFile(this.context, manualFileName);
            } else if (CoffeeUtility.isNetworkAvailable(this.context)) {
                dialog = new MessageDialog(this.context);
                Locale currentLocal = Locale.getDefault();
                String languageStr = currentLocal.getDisplayLanguage();
                // The format string receives the device's display language, the same language used
                // to choose the URL.
                String message = String.format(this.context.getString(R.string.ManualDownLoadConfirmMessage), languageStr);
                dialog.setMessage(message);
                dialog.setListener(this);
                dialog.setPosition(3);
                dialog.setButtonMode(MessageDialog.ButtonMode.TWO);
                dialog.show();
            } else {
                // Offline with no local copy: a one-button notice with no listener.
                final MessageDialog dialog = new MessageDialog(this.context);
                dialog.setMessage(this.context.getString(R.string.JanRain_Error_Check_Internet));
                dialog.setButtonMode(MessageDialog.ButtonMode.ONE);
                dialog.show();
            }
        }
    }

    /**
     * Its confirm callback opens the reader's store page; the other button does nothing.
     */
    void showReaderMissingDialog(final Context context) {
        AppLog.info("HelpManual", "Showing Adobe reader not installed dialog");

        MessageDialog readerMissingDialog = new MessageDialog(context);
        readerMissingDialog.setMessage(context.getString(R.string.PdfWarningMessage));
        readerMissingDialog.setButtonMode(MessageDialog.ButtonMode.TWO);
        readerMissingDialog.setListener(new AmountListener() {

            @Override
            public void onAmountConfirmed(int amount) {
                openAdobeReaderStore(context);
            }

            @Override
            public void onAmountChanged(int amount) {
                // Unused
            }
        });
        readerMissingDialog.show();
    }

    /**
     * Opens the file through a FileProvider content URI and grants read permission, so the viewing
     * app can read it without file access. A chooser appears when some activity handles
     * application/pdf. Otherwise, or on any exception such as getUriForFile rejecting the path,
     * the reader-missing dialog is shown.
     */
    public void openPdfFile(Context context, String fileName) {
        if (fileName == null) {
            return;
        }
        File manualPdf = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            Intent target;

            AppLog.info("HelpManual", " manualUrl "+fileName);
            target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(getFileUri(context, manualPdf), "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (hasActivityFor(context, target)) {
                context.startActivity(Intent.createChooser(target, "Open File"));
            } else {
                showReaderMissingDialog(context);
            }
            AppLog.info("HelpManual", "Opening Manual PDF - " + fileName);
        } catch (Exception exception) {
            AppLog.error("HelpManual", exception.getMessage());
            showReaderMissingDialog(context);
        }
    }

    /**
     * The authority is the app package name plus .provider, which has to match the FileProvider
     * declared for the app.
     */
    Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities with the default category, the ones an implicit
     * startActivity can reach.
     */
    private boolean hasActivityFor(Context context, Intent intent) {
        int count = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
        return count > 0;
    }
}
