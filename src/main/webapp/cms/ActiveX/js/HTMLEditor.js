// Stand-in for the loader of the Tagfree (Dasan) ActiveX HTML editor that DasanEditorController.toHtml names:
// appendEditor puts an editable area named after the editor into its holder, with InsertImage as the pickers use it,
// and keeps the entry's form field (the editor's name without _OBJECT__) filled with the area's HTML as the MIME
// document the editor posts (DasanEditorController.saveAttachFile decodes it).
function appendEditor(name, height, width, hostURL, baseURL, holder, contextName) {
	var area = document.createElement('div');
	area.id = name;
	area.contentEditable = 'true';
	area.style.width = width + 'px';
	area.style.height = height + 'px';
	area.style.border = '1px solid #999';
	area.style.overflow = 'auto';
	var field = document.createElement('input');
	field.type = 'hidden';
	field.name = name.replace(/_OBJECT__$/, '');
	var save = function () {
		field.value = 'MIME-Version: 1.0\r\nContent-Type: text/html; charset="utf-8"\r\n\r\n<html><head><base href="' + baseURL
			+ '/"></head><body>' + area.innerHTML + '</body></html>';
	};
	area.InsertImage = function (src, alt) {
		if (!src) return false;
		area.focus();
		document.execCommand('insertImage', false, src);
		save();
		return true;
	};
	area.addEventListener('input', save);
	holder.appendChild(area);
	holder.appendChild(field);
	window[name] = area;
	save();
}
