#ifndef ADDRESSBOOK_H
#define ADDRESSBOOK_H

#include <QWidget>

class QLineEdit;
class QListWidget;

/* A name and an address are added to the list with Add, and the selected entry is removed with Remove. */
class AddressBook : public QWidget
{
	Q_OBJECT

public:
	AddressBook(QWidget *parent = 0);

private slots:
	void addContact();
	void removeContact();

private:
	QLineEdit *name;
	QLineEdit *address;
	QListWidget *contacts;
};

#endif
